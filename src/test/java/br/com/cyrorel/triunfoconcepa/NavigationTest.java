package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class NavigationTest extends AppTestCase {

    static void gps(float metresPerSecond, double lat, double lon) throws Exception {
        LocationManager lm = (LocationManager) MainActivity.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(metresPerSecond);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    private void back() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void menuButtonTogglesBetweenMenuAndLastScreen() throws Exception {
        menu(R.id.v_s_menu_info);
        activity.findViewById(R.id.act_main_menu).performClick();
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
        assertTrue(activity.isShownScreen(activity.defaultView));
    }

    @Test
    public void movingPassengerGoesOnToTheScreen() throws Exception {
        gps(6, -29.95, -50.96); // 21.6 km/h
        idle();
        menu(R.id.v_s_menu_camera);
        assertTrue(activity.isShownScreen(activity.checkView));
        activity.findViewById(R.id.v_s_check_passageiro).performClick();
        assertTrue(activity.isShownScreen(activity.cameraView));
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
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sosWithoutLoginOrGpsShowsTheUnmetRequirements() throws Exception {
        menu(R.id.v_s_menu_sos);
        assertTrue(activity.isShownScreen(activity.sosView));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.v_s_sos_webview)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("ico_sos_on.png' class='on-off' />Você necessita estar conectado à internet;"));
        assertTrue(page.data.contains("ico_sos_off.png' class='on-off' />Estar cadastrado no aplicativo;"));
        assertTrue(page.data.contains("ico_sos_off.png' class='on-off' />Seu GPS necessita estar habilitado;"));
        assertTrue(page.data.contains("ico_sos_on.png' class='on-off' />O veículo não pode estar em movimento;"));
        assertFalse(page.data.contains("#lista#"));
    }

    @Test
    public void sosWhileMovingMarksMovementUnmet() throws Exception {
        gps(6, -29.95, -50.96);
        idle();
        menu(R.id.v_s_menu_sos);
        String data = shadowOf((WebView) activity.findViewById(R.id.v_s_sos_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("ico_sos_on.png' class='on-off' />Seu GPS necessita estar habilitado;"));
        assertTrue(data.contains("ico_sos_off.png' class='on-off' />O veículo não pode estar em movimento;"));
    }
}
