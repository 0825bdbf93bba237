/*
 * Stores the application context in a static field at startup and initializes ActiveAndroid;
 * getAppContext returns null until onCreate has run.
 */
package br.com.cyrorel.lib;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

public class ISulApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ActiveAndroid.initialize(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
