// Stand-in for the Facebook SDK's ShareDialog: shows nothing and keeps what it was last asked to share.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static ShareContent shared;

    public ShareDialog(Activity activity) {
    }

    public void show(ShareContent content) {
        shared = content;
    }

    /** Test hook: the content of the last show call, or null; forgets it. */
    public static ShareContent takeShared() {
        ShareContent content = shared;
        shared = null;
        return content;
    }
}
