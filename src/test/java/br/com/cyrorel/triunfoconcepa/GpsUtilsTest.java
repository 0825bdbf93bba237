/*
 * Checks GPSUtils on the globe: findClosest picks by metres rather than raw degrees, and isAround
 * compares against a radius in metres.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.cyrorel.isullib2.location.GPSUtils;
import br.com.cyrorel.isullib2.location.ILocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsUtilsTest {

    /**
     * A bare ILocation carrying only the two coordinates.
     */
    private static ILocation at(double lat, double lon) {
        return new ILocation() {
            public double getLatitude() {
                return lat;
            }

            public double getLongitude() {
                return lon;
            }
        };
    }

    @Test
    public void closestIsByDistanceOnTheGlobeNotByDegrees() {
        // At 60°S one degree east is about 55.6 km, 0.6 degree north about 66.7 km.
        ILocation east = at(-60, -49), north = at(-59.4, -50);
        // By degrees north is nearer, 0.6 against 1.0; by distance east wins. Both array orders
        // are tried so the result cannot come from position in the array.
        assertSame(east, GPSUtils.findClosest(at(-60, -50), new ILocation[] { north, east }));
        assertSame(east, GPSUtils.findClosest(at(-60, -50), new ILocation[] { east, north }));
    }

    @Test
    public void aroundIsWithinTheGivenMetres() {
        // 0.0005 degree of latitude is about 56 m, 0.005 degree about 556 m.
        assertTrue(GPSUtils.isAround(-29.7, -50.5, -29.7005, -50.5, 100));
        // About 556 m is outside the 100 m radius, while 56 m above is inside.
        assertFalse(GPSUtils.isAround(-29.7, -50.5, -29.705, -50.5, 100));
    }
}
