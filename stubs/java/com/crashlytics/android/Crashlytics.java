// Stand-in for Crashlytics: its log lines go to the Android log (tag "Crashlytics").
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
