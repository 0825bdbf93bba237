// Stand-in for the Facebook SDK's CallbackManager: the stand-in LoginManager answers without
// starting an activity, so no activity result is ever a Facebook one.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
