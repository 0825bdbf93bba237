/*
 * Abstract base activity: onCreate requests each window feature a subclass lists before the
 * subclass sets its content, onStart sends a screen hit under the subclass's name, and
 * getRegistrationId keeps a GCM token in private preferences so GCM is asked only while none is
 * stored.
 */
package br.com.cyrorel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Base of the app's activities: window features, analytics hits and the GCM
 * registration id.
 */
public abstract class ISulActivity extends Activity {

    private static final String SENDER_ID = "SENDER_ID_PLACEHOLDER";
    private static final String PREFS_NAME = "ISulApp";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * @return the window features to request before the content is set
     */
    protected abstract int[] setupFeatures();

    /**
     * @return the name sent in the screen hit when the activity is shown
     */
    public abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so subclasses call super.onCreate
        // before setting their layout.
        for (int feature : setupFeatures())
            requestWindowFeature(feature);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ISulAnalyticsTracker.sendScreen(getScreenName());
    }

    public void sendEvent(HitBuilders.EventBuilder event) {
        ISulAnalyticsTracker.sendEvent(this, event);
    }

    /**
     * @return the stored GCM registration id, asking GCM for one when none is
     *         stored; empty when GCM cannot be reached
     */
    public String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty stored value means none yet; a failed request leaves it empty and saves
        // nothing, so the next call asks again.
        if (registrationId.isEmpty()) {
            try {
                registrationId = InstanceID.getInstance(context).getToken(SENDER_ID, "GCM");
                // commit writes synchronously on the calling thread.
                prefs.edit().putString(PROPERTY_REG_ID, registrationId).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return registrationId;
    }
}
