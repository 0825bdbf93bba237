/*
 * Checks what the home screen and the screens reached from the menu show for given server data:
 * weather of the user's city, the next bridge lift and its history, tweets, the flow screen, the
 * favourite pair of sections, and the share buttons. Each test puts data on the ApiServer, taps a
 * menu entry through AppTestCase and waits for text gathered with texts. TrechoService caches
 * sections, so trechos drops its instance before the data is read again; reset is static so
 * BackgroundJobsTest can clear other singletons the same way.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.data.User;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.TrechoService;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Clears a singleton's static instance field; the class must declare one named instance.
     */
    static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Renames the served road sections, and drops the app's 5-minute copy of them. */
    private JSONArray trechos(String... nomes) throws Exception {
        // Edits the server's array in place, renaming only the first nomes.length sections; the
        // array is returned for further edits.
        JSONArray all = (JSONArray) server.data("trechos");
        for (int i = 0; i < nomes.length; i++)
            all.getJSONObject(i).put("Nome", nomes[i]);
        reset(TrechoService.class);
        return all;
    }

    @Test
    public void homeShowsWeatherOfTheUsersCity() throws Exception {
        server.put("tempo", new JSONArray("[{\"ID\":7,\"Nome\":\"Serra Alta\",\"CondicaoTempo\":3,"
                + "\"Temperatura\":12.9,\"Diurno\":true,\"CondicaoTempoEx\":\"Garoa fina\"}]"));
        // City 7 matches the ID of the only weather entry, so its forecast is the one shown.
        SharedPreferencesHelper.setInt(activity, User.getCitytag(), 7);
        menu(R.id.v_s_menu_home);
        // 12.9 degrees is expected as 12º, so the fraction is dropped, not rounded.
        waitFor("weather of city 7", () -> texts(activity.defaultView).containsAll(Arrays.asList("Serra Alta", "Garoa fina 12º")));
        assertTrue(activity.isShownScreen(activity.defaultView));

        ((JSONArray) server.data("tempo")).getJSONObject(0).put("CondicaoTempo", JSONObject.NULL);
        // The served entry was just edited in place to a null CondicaoTempo; opening home again is
        // expected to show the connection error.
        menu(R.id.v_s_menu_home);
        waitFor("error text", () -> text(R.id.v_s_default_tempo_cidade).getText().toString()
                .equals("Verifique sua conexão com a internet."));
        // The temperature is cleared too, not left from the first load.
        assertEquals("", text(R.id.v_s_default_tempo_temperatura).getText().toString());
    }

    @Test
    public void nightWeatherShowsWithoutTweets() throws Exception {
        // No tweets, so the weather is shown to load on its own.
        server.put("twitter", new JSONArray());
        server.put("tempo", new JSONArray("[{\"ID\":7,\"Nome\":\"Serra Alta\",\"CondicaoTempo\":0,"
                + "\"Temperatura\":9.2,\"Diurno\":false,\"CondicaoTempoEx\":\"Céu limpo\"}]"));
        SharedPreferencesHelper.setInt(activity, User.getCitytag(), 7);
        menu(R.id.v_s_menu_home);
        // Night entry: 9.2 is expected as 9º.
        waitFor("night weather of city 7", () -> texts(activity.defaultView).containsAll(Arrays.asList("Serra Alta", "Céu limpo 9º")));
    }

    @Test
    public void homeShowsNextBridgeLift() throws Exception {
        // A fixed instant in milliseconds, sent in the /Date(...)/ form.
        long when = 1767274200000L;
        server.put("icamento", new JSONObject().put("Data", "/Date(" + when + ")/"));
        menu(R.id.v_s_menu_home);
        // The expected text is built in the test's default time zone, so the test assumes the app
        // formats in that zone too.
        String expected = new SimpleDateFormat("dd/MM/yyyy").format(new Date(when)) + " às "
                + new SimpleDateFormat("HH:mm").format(new Date(when));
        waitFor("lift date " + expected, () -> text(R.id.v_s_default_icamento_data).getText().toString().equals(expected));

        // A null lift means none is scheduled.
        server.put("icamento", JSONObject.NULL);
        menu(R.id.v_s_menu_home);
        waitFor("no lift", () -> text(R.id.v_s_default_icamento_data).getText().toString().equals("Não há agendamento."));
        // The same instant with an offset suffix is expected to be taken as a failure rather than
        // parsed.
        server.put("icamento", new JSONObject().put("Data", "/Date(1767274200000-0300)/"));
        menu(R.id.v_s_menu_home);
        waitFor("failure", () -> text(R.id.v_s_default_icamento_data).getText().toString().equals("Falha na conexão."));
    }

    @Test
    public void bridgeLiftHistoryScreen() throws Exception {
        // One changed lift with its earlier date, and one unchanged lift with an empty earlier
        // date.
        server.put("historico-icamento", new JSONArray("[{\"Modificado\":true,\"DataEx\":\"09/03/2031 às 05:10\","
                + "\"DataAnteriorEx\":\"08/03/2031 às 23:40\"},{\"Modificado\":false,\"DataEx\":\"12/03/2031 às 14:00\",\"DataAnteriorEx\":\"\"}]"));
        menu(R.id.v_s_menu_icamento);
        waitFor("history rows", () -> texts(activity.icamentosView).containsAll(Arrays.asList(
                "09/03/2031 às 05:10", "08/03/2031 às 23:40", "12/03/2031 às 14:00")));
        assertTrue(activity.isShownScreen(activity.icamentosView));
    }

    @Test
    public void homeShowsTheFirstTweetAndTheScreenAll() throws Exception {
        server.put("twitter", new JSONArray("[{\"Texto\":\"Balsa operando normalmente\",\"HoraEx\":\"07:15\",\"DataEx\":\"04/05/2031\"},"
                + "{\"Texto\":\"Obras no acostamento\",\"HoraEx\":\"06:00\",\"DataEx\":\"04/05/2031\"}]"));
        menu(R.id.v_s_menu_home);
        View holder = activity.findViewById(R.id.v_s_default_twitter_holder);
        // Date and time are joined with a space; only the first tweet is placed at home.
        waitFor("first tweet", () -> texts(holder).containsAll(Arrays.asList("04/05/2031 07:15", "Balsa operando normalmente")));
        assertFalse(texts(holder).contains("Obras no acostamento"));

        // The twitter screen lists every tweet, unlike home.
        menu(R.id.v_s_menu_twitter);
        waitFor("all tweets", () -> texts(activity.twitterView).containsAll(Arrays.asList(
                "Balsa operando normalmente", "04/05/2031 06:00", "Obras no acostamento")));

        server.put("twitter", new JSONArray());
        menu(R.id.v_s_menu_home);
        // An empty list hides the whole block rather than leaving it empty.
        waitFor("twitter block hidden", () -> holder.getVisibility() == View.GONE);
    }

    @Test
    public void flowScreenPairsSectionsBySentido() throws Exception {
        // Four sections: the first two are expected under Capital - Litoral and the last two under
        // Litoral - Capital.
        trechos("Norte 1", "Norte 2", "Sul 1", "Sul 2");
        menu(R.id.v_s_menu_fluxos);
        assertTrue(activity.isShownScreen(activity.fluxoView));
        List<String> shown = texts(activity.fluxoView);
        // 18 MIN, 84 km/h and N/D come from the sections' other fields, left as the server has
        // them.
        List<String> order = Arrays.asList("Capital - Litoral", "Norte 1", "Norte 2", "18 MIN", "84 km/h", "Litoral - Capital", "Sul 1", "Sul 2", "N/D");
        int last = -1;
        // Each text must appear after the previous match, so only the relative order is checked
        // and other texts may lie between.
        for (String s : order) {
            assertTrue(s + " after the previous in " + shown, shown.subList(last + 1, shown.size()).contains(s));
            // indexOf counts within the sublist, so last + 1 is added back to get the full-list
            // index.
            last = shown.subList(last + 1, shown.size()).indexOf(s) + last + 1;
        }
    }

    @Test
    public void flowScreenStaysClosedWithoutSections() throws Exception {
        // A single section lacking Capacidade; the screen is expected to stay closed with a toast.
        trechos("Norte 1").getJSONObject(0).remove("Capacidade");
        menu(R.id.v_s_menu_fluxos);
        assertFalse(activity.isShownScreen(activity.fluxoView));
        assertEquals("Fluxos indisponíveis neste momento.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());

        server.put("trechos", new JSONArray());
        reset(TrechoService.class);
        // Clearing old toasts makes the assertion below see this tap's toast, not the first one's.
        ShadowToast.reset();
        menu(R.id.v_s_menu_fluxos);
        assertFalse(activity.isShownScreen(activity.fluxoView));
        assertEquals("Fluxos indisponíveis neste momento.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritePairChosenInProfileShowsAtHome() throws Exception {
        trechos("Ida A", "Ida B", "Volta A", "Volta B");
        menu(R.id.v_s_menu_perfil);
        LinearLayout selectors = (LinearLayout) activity.findViewById(R.id.st_v_profile_trechos);
        // Four sections make two selectable pairs; index 1 is the Volta pair.
        assertEquals(2, selectors.getChildCount());
        selectors.getChildAt(1).findViewById(R.id.v_trecho_selector_check).performClick();
        menu(R.id.v_s_menu_home);
        View fluxos = activity.findViewById(R.id.v_s_default_fluxo_list);
        waitFor("favourite pair at home", () -> texts(fluxos).containsAll(Arrays.asList("Volta A", "Volta B")));
        // The other pair is not shown at home.
        assertFalse(texts(fluxos).contains("Ida A"));
    }

    /** A GPS fix at the place, delivered to the app's location listener. */
    /** The browser intent started, passing over the greeting the KM marker may have opened. */
    private Intent browserIntent() {
        // Takes started intents in order until one has ACTION_VIEW; returns null when none are
        // left.
        Intent i;
        do
            i = shadowOf(activity).getNextStartedActivity();
        while (i != null && !Intent.ACTION_VIEW.equals(i.getAction()));
        return i;
    }

    @Test
    public void shareOnTwitterTellsTheKmOnlyWhenNear() throws Exception {
        // One marker, km 57 on road 116, where the first fix below is placed.
        server.put("km", new JSONArray("[{\"ID\":1,\"Rodovia\":116,\"Numero\":57,\"Latitude\":-29.7,\"Longitude\":-51.1,\"X\":10,\"Y\":10}]"));
        // A new KM service is expected to load the marker just put.
        LocationCalculatingService.getInstance().kill();
        waitFor("KM loaded", () -> LocationCalculatingService.getInstance().getCurrentKM() != null);
        // 0.0027 degree of latitude gives the 300 m noted, near enough for the km to be named.
        gps(0, -29.7027, -51.1); // 300 m
        activity.findViewById(R.id.v_s_default_share_twitter).performClick();
        Intent i = browserIntent();
        assertEquals("#TeVejoNaFreeWay Estou no 57 KM da rodovia BR-116", i.getData().getQueryParameter("text"));
        assertEquals("http://highway.example/app/", i.getData().getQueryParameter("url"));

        // At this latitude 0.02 degree of longitude gives the 1.9 km noted, too far, so only the
        // hashtag is sent.
        gps(0, -29.7, -51.08); // 1.9 km
        activity.findViewById(R.id.v_s_default_share_twitter).performClick();
        assertEquals("#TeVejoNaFreeWay", browserIntent().getData().getQueryParameter("text"));
    }

    @Test
    public void shareOnFacebook() throws Exception {
        // Discards anything recorded before the tap.
        ShareDialog.takeShared();
        activity.findViewById(R.id.v_s_default_share_facebook).performClick();
        idle();
        // Every progress dialog shown during the share must be closed again.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("progress dialog left showing", d instanceof ProgressDialog && d.isShowing());
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.takeShared();
        assertEquals(Uri.parse("http://highway.example/app/"), shared.getContentUrl());
        assertEquals("#TeVejoNaFreeWay", shared.getShareHashtag().getHashtag());
        // Only the link and the hashtag are shared, with no quote text.
        assertNull(shared.getQuote());
    }
}
