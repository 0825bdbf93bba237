/*
 * Drives the map screen from start to finish. The fake server gets two kms, a GPS fix selects the
 * nearest one, and the navigation menu launches MapActivity. The test then checks that MapActivity
 * shows the km and the road, places the pointer view in proportion to the image width, and
 * downloads and caches the map bitmap. It also checks that the orientation listener is registered
 * only while the activity is resumed. MapActivity's static bitmap cache is cleared through
 * reflection so that the download has to happen in this test.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyrorel.lib.util.MD5Util;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class MapTest extends AppTestCase {

    /**
     * Reflective handle to MapActivity's static scaledBitmap, so the test can clear the cache and
     * later compare it with the image shown.
     */
    private static Field cached;

    /**
     * Reads the static field with a null receiver and turns IllegalAccessException into an
     * AssertionError, so the call can sit inside a waitFor lambda, which cannot throw checked
     * exceptions.
     */
    private static Object cachedMap() {
        try {
            return cached.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mapFollowsTheGpsAlongTheServersKms() throws Exception {
        server.put("km", new JSONArray("[{'ID':1,'Rodovia':116,'Numero':77,'Latitude':-29.5,'Longitude':-51.5,'X':300,'Y':120},"
                + "{'ID':2,'Rodovia':116,'Numero':79,'Latitude':-29.5,'Longitude':-51.48,'X':340,'Y':130}]"));
        LocationCalculatingService.getInstance().kill(); // the next instance fetches the kms above
        cached = MapActivity.class.getDeclaredField("scaledBitmap");
        cached.setAccessible(true);
        // Without this, a bitmap left over from an earlier run would satisfy the download check
        // below.
        cached.set(null, null);
        // This fix lies next to the first server km at -29.5, -51.5, so km 77 is expected.
        gps(0, -29.5001, -51.5);
        menu(R.id.v_s_menu_nav);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), i.getComponent().getClassName());
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // The accelerometer must exist before setup so the activity finds it when it registers its
        // listener.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // turning to portrait closes the map
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, i).setup();
        MapActivity map = c.get();
        TextView km = map.findViewById(R.id.act_map_km);
        ImageView mapa = map.findViewById(R.id.act_map_map);
        View x = map.findViewById(R.id.act_map_x);
        try {
            waitFor("km shown", () -> km.getText().toString().equals("km\n77"));
            assertEquals("BR-116", ((TextView) map.findViewById(R.id.act_map_br)).getText().toString());
            // Worked example: if the image is 511 px wide, scale is 0.5 and the pointer width must
            // be (int) (300 * 0.5) = 150.
            double scale = mapa.getWidth() / 1022.0;
            assertEquals((int) (300 * scale), x.getLayoutParams().width);
            assertEquals(View.VISIBLE, map.findViewById(R.id.act_map_gps).getVisibility());
            gps(0, -29.5001, -51.48);
            waitFor("km moved", () -> km.getText().toString().equals("km\n79"));
            waitFor("pointer moved", () -> x.getLayoutParams().width == (int) (340 * scale));
            // The cache file is named by the MD5 hash of the map URL.
            File img = new File(map.getCacheDir(), MD5Util.hash("https://www.highway-operator.example//mapa.ashx?app=true"));
            waitFor("map downloaded", () -> img.exists() && cachedMap() != null
                    && ((BitmapDrawable) mapa.getDrawable()).getBitmap() == cachedMap());
            assertEquals(1, sensors.getListeners().size());
            c.pause();
            assertTrue("no orientation listener while paused", sensors.getListeners().isEmpty());
            c.resume();
            assertEquals(1, sensors.getListeners().size());
        } finally {
            // Tearing down in finally unregisters the sensor listener even when an assertion
            // fails.
            c.pause().stop().destroy();
        }
    }
}
