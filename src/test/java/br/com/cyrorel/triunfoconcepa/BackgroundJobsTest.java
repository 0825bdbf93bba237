/*
 * Tests the work the app does without the user asking: the KM greeting driven by GPS, position
 * reports with failed ones kept as Posicao rows, the GPS listener after a restart, the POI list,
 * the survey button, GCM registration, analytics screen hits, push notifications and the banner.
 * Tests set server data with put, drive the app through AppTestCase's gps, menu and waitFor, and
 * read what the ApiServer recorded, such as posicoes and dispositivos, or what Robolectric shadows
 * captured. restart and apiDown are static so other test classes can call them.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import br.com.cyrorel.lib.ISulApplication;
import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.data.Posicao;
import br.com.cyrorel.triunfoconcepa.services.BannerService;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.LocationReportingService;
import br.com.cyrorel.triunfoconcepa.services.MyGcmListenerService;
import br.com.cyrorel.triunfoconcepa.services.NotificationService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.view.BannerView;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class BackgroundJobsTest extends AppTestCase {

    /** Closes the app and starts it again: onCreate runs the start-up jobs anew. */
    static void restart(AppTestCase t) throws Exception {
        // Takes the old activity down before building the new one; only the banner and
        // notification singletons are reset, so their start-up work runs again while APIEngine and
        // LoginService, and with them the session, survive.
        t.controller.pause().stop().destroy();
        HomeTest.reset(BannerService.class);
        HomeTest.reset(NotificationService.class);
        t.controller = Robolectric.buildActivity(MainActivity.class).setup();
        t.activity = t.controller.get();
        t.idle();
    }

    /** A new reporting service, whose first report is due 5 s later. */
    private static void restartReporting() {
        // kill stops the current service, and calling getInstance right after creates the next one
        // now instead of at its next use.
        LocationReportingService.getInstance().kill();
        LocationReportingService.getInstance();
    }

    @Test
    public void greetingOnlyWithin950mOfAKm() throws Exception {
        server.put("km", new JSONArray("[{\"ID\":1,\"Rodovia\":290,\"Numero\":80,\"Latitude\":-29.6,\"Longitude\":-50.9,\"X\":1,\"Y\":1}]"));
        // The fix arrives before the KM service restarts, so it is already known when the marker
        // loads; 0.011 degree of latitude gives the 1.2 km noted.
        gps(0, -29.611, -50.9); // 1.2 km
        // Killing the service makes the next getInstance build a new one, which the wait below
        // expects to pick up the marker just put.
        LocationCalculatingService.getInstance().kill();
        waitFor("KM loaded", () -> LocationCalculatingService.getInstance().getCurrentKM() != null);
        idle();
        // At 1.2 km, beyond the 950 m limit, nothing is started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // 0.0045 degree of latitude is about 500 m, inside 950 m, so the greeting screen is
        // expected.
        gps(0, -29.6045, -50.9); // 500 m
        waitFor("greeting", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SaudacaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets APIEngine's private recovering field by reflection; the tests use true to make reports
     * fail without reaching the server, and false to let them through again.
     */
    static void apiDown(boolean down) throws Exception {
        Field f = APIEngine.class.getDeclaredField("recovering");
        f.setAccessible(true);
        f.set(APIEngine.getInstance(), down);
    }

    @Test
    public void positionIsReportedAndOneThatFailsIsKeptAndSentLater() throws Exception {
        gps(0, -29.81, -50.77);
        // Set before the restart so the first report fails and its fix is kept.
        apiDown(true);
        restartReporting();
        // The failed fix is expected as exactly one Posicao row.
        waitFor("fix kept", () -> new Select().from(Posicao.class).execute().size() == 1);
        assertTrue(server.posicoes.isEmpty());
        apiDown(false);
        gps(0, -29.85, -50.6);
        // The report's dh is expected in whole seconds: the fix time in milliseconds divided by
        // 1000, remainder dropped.
        long dh = LocationReportingService.getInstance().getLocation().getTime() / 1000;
        restartReporting();
        // Two arrivals: the live fix first, then the kept one, as asserted below.
        waitFor("both sent", () -> server.posicoes.size() == 2);
        JSONObject live = server.posicoes.get(0);
        // Latitude, longitude and time are compared as the strings the server received.
        assertEquals(Arrays.asList("-29.85", "-50.6", Long.toString(dh)), Arrays.asList(live.getString("lat"), live.getString("lon"), live.getString("dh")));
        assertEquals("-29.81", server.posicoes.get(1).getString("lat"));
        // A kept row is deleted once it has been sent.
        assertTrue(new Select().from(Posicao.class).execute().isEmpty());
    }

    @Test
    public void slowReportDoesNotHoldUpTheLocation() throws Exception {
        gps(0, -29.81, -50.77);
        synchronized (server) { // the server answers nothing while this is held
            restartReporting();
            Thread.sleep(6000); // the first report is sent and waits for its answer
            // getLocation runs on another thread with a 2 s limit; if it waited on the pending
            // report, get would throw TimeoutException and fail the test. Leaving the synchronized
            // block then lets the server answer.
            Location fix = CompletableFuture.supplyAsync(() -> LocationReportingService.getInstance().getLocation()).get(2, TimeUnit.SECONDS);
            assertEquals(-29.81, fix.getLatitude(), 0);
        }
    }

    @Test
    public void closedAppNoLongerListensToTheGps() throws Exception {
        restart(this);
        LocationManager gps = (LocationManager) ISulApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the new activity's listener may remain; one left behind by the destroyed activity
        // would make the count 2.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void poisAreListedNearestFirst() throws Exception {
        // The user stands here; the POIs lie straight south at 0.002, 0.015 and 0.05 degree of
        // latitude, so the expected order is by that distance, not by ID or Km.
        gps(0, -29.7, -50.5);
        server.put("pois", new JSONArray("[{\"ID\":1,\"Km\":70,\"Tipo\":6,\"Sentido\":0,\"Latitude\":-29.75,\"Longitude\":-50.5,\"Titulo\":\"Posto Longe\",\"Subtitulo\":\"a\"},"
                + "{\"ID\":2,\"Km\":40,\"Tipo\":7,\"Sentido\":1,\"Latitude\":-29.702,\"Longitude\":-50.5,\"Titulo\":\"Parada Perto\",\"Subtitulo\":\"b\"},"
                + "{\"ID\":3,\"Km\":50,\"Tipo\":5,\"Sentido\":-1,\"Latitude\":-29.715,\"Longitude\":-50.5,\"Titulo\":\"SOS Meio\",\"Subtitulo\":\"c\"}]"));
        // Restarted so the app fetches POIs again from the list just put.
        restart(this);
        menu(R.id.v_s_menu_pois);
        waitFor("POIs shown", () -> texts(activity.poiView).contains("Posto Longe"));
        List<String> shown = texts(activity.poiView);
        int perto = shown.indexOf("Parada Perto"), meio = shown.indexOf("SOS Meio"), longe = shown.indexOf("Posto Longe");
        // The shown list is the failure message, so a wrong order can be read off it.
        assertTrue(shown.toString(), perto < meio && meio < longe);
        // Two places after a title come the distance number and its unit; 0.002 degree of latitude
        // gives the 222 m.
        assertEquals(Arrays.asList("222", "m"), shown.subList(perto + 2, perto + 4));
        // The farthest POI, 0.05 degree away, is shown in kilometres rather than metres.
        assertEquals(Arrays.asList("5.5", "km"), shown.subList(longe + 2, longe + 4));
    }

    @Test
    public void surveyButtonShowsWhenTheServerHasSurveys() throws Exception {
        // One survey; the restart lets the start-up check see it.
        server.put("pesquisa", new JSONArray("[{\"ID\":9,\"Pesquisa\":{\"Nome\":\"Pesquisa de rotas\"},\"CriadaEmEx\":\"01/02/2031\",\"VisivelAteEx\":\"01/03/2031\"}]"));
        restart(this);
        View button = activity.findViewById(R.id.act_main_pesquisa);
        // The check runs in the background, so the button appears only later.
        waitFor("survey button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        idle();
        assertTrue(activity.isShownScreen(activity.pesquisaView));
    }

    @Test
    public void gcmTokenIsRegisteredAnewAtStart() throws Exception {
        // An old token is stored in the ISulApp preferences, and notifications are switched on so
        // that start-up registers a token.
        activity.getSharedPreferences("ISulApp", Context.MODE_PRIVATE).edit().putString("registration_id", "token-antigo").commit();
        SharedPreferencesHelper.setBool(activity, NotificationService.AtivoTag, true);
        restart(this);
        String token = activity.getSharedPreferences("ISulApp", Context.MODE_PRIVATE).getString("registration_id", "");
        // The stored token must be replaced, and not by an empty one.
        assertFalse(token.isEmpty() || token.equals("token-antigo"));
        // The server recorded exactly that one token.
        assertEquals(Collections.singleton(token), server.dispositivos);
    }

    @Test
    public void screenChangeSendsAScreenHit() throws Exception {
        menu(R.id.v_s_menu_alertas);
        // The test reads the hit from the log lines ShadowLog captured under the GoogleAnalytics
        // tag, looking for a screen view named Alertas.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(l -> l.msg.contains("t=screenview") && l.msg.contains("cd=Alertas")));
    }

    @Test
    public void pushBecomesANotification() throws Exception {
        // The push is handed to the listener service as a start command carrying only the alert
        // extra, with no real GCM message.
        Intent push = new Intent(activity, MyGcmListenerService.class).putExtra("alert", "Pista liberada no km 40");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        List<Notification> all = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Pista liberada no km 40", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(activity.getString(R.string.app_name), all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification is expected to open MainActivity.
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    private BannerView restartWithBanner(String dataFim) throws Exception {
        // DataFim is given relative to the current time, one hour ahead or behind in the callers;
        // the method returns the first BannerView added to root, or null when none was.
        server.put("banner", new JSONObject().put("Titulo", "Promo").put("Arquivo01", "promo-a.png")
                .put("Arquivo02", "promo-b.png").put("DataFim", dataFim));
        restart(this);
        for (int i = 0; i < activity.root.getChildCount(); i++)
            if (activity.root.getChildAt(i) instanceof BannerView)
                return (BannerView) activity.root.getChildAt(i);
        return null;
    }

    @Test
    public void bannerShowsUntilClosedTwice() throws Exception {
        BannerView banner = restartWithBanner("now+1h");
        assertTrue(activity.bannerVisibled);
        ImageView img = (ImageView) banner.findViewById(R.id.v_banner_img);
        // The image loads in the background, so the test waits for it before closing.
        waitFor("first image", () -> img.getDrawable() != null);
        // The first close tap leaves the banner in root.
        banner.findViewById(R.id.v_banner_btn_fechar).performClick();
        assertEquals(activity.root, banner.getParent());
        // The second close tap removes it and clears bannerVisibled.
        banner.findViewById(R.id.v_banner_btn_fechar).performClick();
        assertNull(banner.getParent());
        assertFalse(activity.bannerVisibled);
    }

    @Test
    public void expiredBannerIsNotShown() throws Exception {
        // With DataFim past, no BannerView is added at all.
        assertNull(restartWithBanner("now-1h"));
        assertFalse(activity.bannerVisibled);
    }
}
