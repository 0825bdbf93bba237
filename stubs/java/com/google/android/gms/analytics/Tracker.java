// Stand-in for Google Analytics' Tracker: writes each hit, with tracking id and current screen, to the log (tag "GoogleAnalytics").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        hit.put("tid", trackingId);
        if (screenName != null)
            hit.put("cd", screenName);
        Log.i("GoogleAnalytics", hit.toString());
    }
}
