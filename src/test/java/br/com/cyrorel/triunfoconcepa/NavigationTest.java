/*
 * Covers screen navigation in the main activity: the menu button toggle, the back key path from a
 * screen to the menu to home, and the driver or passenger question asked when the GPS reports
 * movement. It also covers the SOS screen, which lists its requirements as on or off icons until
 * all of them are met. Once login, GPS, a loaded km and a standstill are all in place, the SOS
 * screen loads a signed web page instead of that list. Movement and position come from the base
 * class gps helper, with idle letting the activity handle the fix before a menu choice.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class NavigationTest extends AppTestCase {

    /**
     * Sends the key straight to onKeyDown, then runs pending main-thread work so that the screen
     * change is visible to the next assertion.
     */
    private void back() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void menuButtonTogglesBetweenMenuAndLastScreen() throws Exception {
        menu(R.id.v_s_menu_info);
        activity.findViewById(R.id.act_main_menu).performClick();
        // The first tap shows the menu, and the second returns to the screen that was open before
        // it, not to home.
        assertTrue(activity.isShownScreen(activity.menuView));
        activity.findViewById(R.id.act_main_menu).performClick();
        assertTrue(activity.isShownScreen(activity.infoView));
    }

    @Test
    public void backGoesFromScreenToMenuToHome() throws Exception {
        menu(R.id.v_s_menu_info);
        back();
        assertTrue(activity.isShownScreen(activity.menuView));
        back();
        // Back from the menu goes to the default screen rather than back to info.
        assertTrue(activity.isShownScreen(activity.defaultView));
    }

    @Test
    public void movingPassengerGoesOnToTheScreen() throws Exception {
        gps(6, -29.95, -50.96); // 21.6 km/h
        idle();
        menu(R.id.v_s_menu_camera);
        // While moving, the camera choice first asks whether the user is driver or passenger.
        assertTrue(activity.isShownScreen(activity.checkView));
        activity.findViewById(R.id.v_s_check_passageiro).performClick();
        assertTrue(activity.isShownScreen(activity.cameraView));
        // After the passenger answer, the next menu choice goes straight to its screen.
        menu(R.id.v_s_menu_obras);
        assertTrue(activity.isShownScreen(activity.obrasView));
    }

    @Test
    public void movingDriverGetsTheMap() throws Exception {
        gps(6, -29.95, -50.96);
        idle();
        menu(R.id.v_s_menu_perfil);
        assertTrue(activity.isShownScreen(activity.checkView));
        activity.findViewById(R.id.v_s_check_motorista).performClick();
        // A moving driver asking for the profile gets the map activity instead.
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sosWithoutLoginOrGpsShowsTheUnmetRequirements() throws Exception {
        menu(R.id.v_s_menu_sos);
        assertTrue(activity.isShownScreen(activity.sosView));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.v_s_sos_webview)).getLastLoadDataWithBaseURL();
        // The page is inline HTML with the asset folder as base URL, so the icon file names
        // resolve to app assets.
        assertEquals("file:///android_asset/", page.baseUrl);
        // Each requirement line is prefixed by an on or off icon. With no login and no fix, only
        // the internet and not-moving requirements are on.
        assertTrue(page.data.contains("ico_sos_on.png' class='on-off' />Você necessita estar conectado à internet;"));
        assertTrue(page.data.contains("ico_sos_off.png' class='on-off' />Estar cadastrado no aplicativo;"));
        assertTrue(page.data.contains("ico_sos_off.png' class='on-off' />Seu GPS necessita estar habilitado;"));
        assertTrue(page.data.contains("ico_sos_on.png' class='on-off' />O veículo não pode estar em movimento;"));
        // The list placeholder must have been replaced, not left in the page.
        assertFalse(page.data.contains("#lista#"));
    }

    @Test
    public void sosWhileMovingMarksMovementUnmet() throws Exception {
        gps(6, -29.95, -50.96);
        idle();
        menu(R.id.v_s_menu_sos);
        String data = shadowOf((WebView) activity.findViewById(R.id.v_s_sos_webview)).getLastLoadDataWithBaseURL().data;
        // A fix that reports movement turns the GPS requirement on and the movement requirement
        // off.
        assertTrue(data.contains("ico_sos_on.png' class='on-off' />Seu GPS necessita estar habilitado;"));
        assertTrue(data.contains("ico_sos_off.png' class='on-off' />O veículo não pode estar em movimento;"));
    }

    @Test
    public void sosWithEveryRequirementMetOpensTheSignedPage() throws Exception {
        server.put("km", new JSONArray("[{\"ID\":1,\"Rodovia\":116,\"Numero\":30,\"Latitude\":-29.9,\"Longitude\":-51.0,\"X\":1,\"Y\":1}]"));
        LocationCalculatingService.getInstance().kill();
        // A fresh LocationCalculatingService fetches the one server km, and SOS needs a current
        // km, so the test waits for it.
        waitFor("KM loaded", () -> LocationCalculatingService.getInstance().getCurrentKM() != null);
        LoginService.getInstance().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        waitFor("logged in", () -> LoginService.getInstance().isLoggedIn());
        // A fix at standstill, near the km loaded above, completes the requirements.
        gps(0, -29.901, -51.0);
        menu(R.id.v_s_menu_sos);
        Uri page = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.v_s_sos_webview)).getLastLoadedUrl());
        // The query is removed before comparing, because sid and tkn change per session.
        assertEquals("https://www.rodovia-app.example/sos/Default.aspx", page.buildUpon().clearQuery().build().toString());
        // Cuts the session id out of the engine's address, taking the text after sid= up to the
        // next ampersand: for a=1&sid=AB&b=2 that is AB.
        assertEquals(APIEngine.getInstance().getExternalFunctionAddress("x?").split("sid=")[1].split("&")[0], page.getQueryParameter("sid"));
        // Only the presence of tkn is checked, not its value.
        assertNotNull(page.getQueryParameter("tkn"));
    }
}
