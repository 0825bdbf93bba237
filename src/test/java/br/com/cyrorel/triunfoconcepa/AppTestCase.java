/*
 * Gives every test a fresh app. Before each test it starts an ApiServer, clears the static
 * instances of the app's singletons, and brings MainActivity through its launch lifecycle with
 * Robolectric, so the requests onCreate makes reach that server. After each test the activity is
 * taken down; the server, controller and activity fields stay open to subclasses, which may
 * replace them. The helpers drive Robolectric's main looper with short real sleeps, so replies
 * from background threads get handled, and they feed GPS fixes and read back dialogs and visible
 * text.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.cyrorel.lib.ISulApplication;
import br.com.cyrorel.stubserver.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Starts the replacement server and the real MainActivity as the launcher would, one fresh app a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Class names relative to the app package; each must declare a static field named instance, or
     * setup fails with NoSuchFieldException.
     */
    private static final String[] SINGLETONS = { "services.api.APIEngine", "services.LoginService",
            "services.TrechoService", "services.BannerService", "services.NotificationService",
            "services.AudioService" };

    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Started before the activity is built, so the requests made at start-up find it.
        server = ApiServer.start();
        for (String s : SINGLETONS) {
            Field f = Class.forName("br.com.cyrorel.triunfoconcepa." + s).getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static; state held by an earlier test's
            // singletons is not carried into this one.
            f.set(null, null);
        }
        // setup() runs create, start, resume and the rest of the launch lifecycle in order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopApp() {
        // Steps back down the lifecycle in order; the server is not stopped here.
        controller.pause().stop().destroy();
    }

    /** Lets the main looper run what is due, and background replies arrive, for a short while. */
    protected void idle() throws InterruptedException {
        // Five rounds of about 20 ms: each sleep lets background threads post their replies, which
        // the next idle round then runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, advancing its clock, until the condition holds (30 s at most: the app runs its AsyncTasks one at a time). */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 50 ms so delayed messages come due, and sleeps 50 ms
        // of real time for background work; 600 rounds give the 30 s, and the loop stops as soon
        // as the condition holds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more so that a timeout fails with the description as its message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Taps a menu entry, as the menu layout's onClick does. */
    protected void menu(int id) throws InterruptedException {
        // The view is looked up in menuView and passed as the clicked view.
        activity.menuListener(activity.menuView.findViewById(id));
        idle();
    }

    /** A GPS fix, as the location provider would deliver it a second after the last one. */
    protected static void gps(float metresPerSecond, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(metresPerSecond);
        l.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) ISulApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric's SystemClock follows the looper clock, so idling one second first makes the
        // elapsed time read next one second later than the last fix's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        // Runs what the location listeners posted on the main looper for this fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an alert dialog with this message is showing. */
    protected static boolean dialog(String message) {
        // String.valueOf turns a null message into the text null, so the comparison never throws;
        // dialogs shown earlier but now closed do not count.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return true;
        return false;
    }

    /** The texts of the shown TextViews under a view. */
    protected static List<String> texts(View v) {
        // Parent first, then children in order, so the list follows layout order, which tests use
        // to check ordering; isShown is false when any ancestor is hidden, so texts under hidden
        // groups are left out.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown())
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
