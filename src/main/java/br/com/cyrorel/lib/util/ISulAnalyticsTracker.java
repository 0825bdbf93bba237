/*
 * Builds one Tracker on first use from the application context and sends screen and event hits
 * through it; both public methods are synchronized on the class, which also guards the lazy
 * creation in getTracker.
 */
package br.com.cyrorel.lib.util;

import android.content.Context;

import br.com.cyrorel.lib.ISulApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's screen and event hits through one analytics tracker.
 */
public class ISulAnalyticsTracker {

    private static final String TRACKING_ID = "TRACKING_ID_PLACEHOLDER";
    private static Tracker tracker;

    private static Tracker getTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(ISulApplication.getAppContext()).newTracker(TRACKING_ID);
        return tracker;
    }

    public static synchronized void sendScreen(String screenName) {
        Tracker t = getTracker();
        // The screen name is set on the shared tracker before the hit, so it stays on later hits
        // sent through it.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static synchronized void sendEvent(Context ctx, HitBuilders.EventBuilder event) {
        getTracker().send(event.build());
    }
}
