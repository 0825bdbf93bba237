/*
 * A kilometre marker parsed from JSON, with coordinates, highway and marker numbers, integer X/Y
 * and a cached distance to the device position from LocationReportingService. getDistance
 * recomputes only while recalc is set, and refresh forces a new computation. compareTo orders
 * markers by the cached value, so distances need computing before a sort.
 */
package br.com.cyrorel.triunfoconcepa.data;

import android.location.Location;

import br.com.cyrorel.triunfoconcepa.services.LocationReportingService;

import org.json.JSONException;
import org.json.JSONObject;

public class KM implements Comparable<KM> {

    private final double lat;
    private final double lon;
    private final int id;
    private final int rodovia;
    private final int numero;
    private final int x;
    private final int y;
    private boolean recalc;
    private float distance;

    public KM(final JSONObject jsonObject) throws JSONException {
        lat = (jsonObject.getDouble("Latitude"));
        lon = (jsonObject.getDouble("Longitude"));
        id = (jsonObject.getInt("ID"));
        rodovia = (jsonObject.getInt("Rodovia"));
        numero = (jsonObject.getInt("Numero"));
        x = (jsonObject.getInt("X"));
        y = (jsonObject.getInt("Y"));
        recalc = true;
    }

    public boolean isRecalc() {
        return recalc;
    }

    public void setRecalc(boolean recalc) {
        this.recalc = recalc;
    }

    public int getId() {
        return id;
    }

    public int getRodovia() {
        return rodovia;
    }

    public int getNumero() {
        return numero;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Synchronized, so the check, compute and clear of recalc and distance happen as one step per
     * instance.
     */
    public synchronized float getDistance() {
        if (recalc) {
            Location locationA = new Location("This");
            locationA.setLatitude(lat);
            locationA.setLongitude(lon);
            Location locationB = LocationReportingService.getInstance().getLocation();
            // With no position the previous distance is returned (0 before any fix). recalc stays
            // set, so the next call tries again.
            if (locationB != null) {
                // The metres are divided by 100, truncated, then divided by 10. This gives
                // kilometres rounded down to one decimal: 12345.6 m becomes 123.456, then 123,
                // then 12.3.
                distance = (float) (locationA.distanceTo(locationB) / 100.000);
                distance = (int) distance / 10f;

                recalc = false;
            }
        }
        return distance;
    }

    public float getSimpleDistance() {
        Location locationA = new Location("This");
        locationA.setLatitude(lat);
        locationA.setLongitude(lon);
        Location locationB = LocationReportingService.getInstance().getLocation();
        // Returns raw metres on every call with no caching, and Float.MAX_VALUE when no position
        // is known.
        return locationA == null || locationB == null ? Float.MAX_VALUE : locationA.distanceTo(locationB);
    }

    public void refresh() {
        recalc = true;
        getDistance();
    }

    @Override
    public int compareTo(final KM another) {
        // Compares the stored distance fields as last computed. A marker never computed compares
        // as 0.
        return Double.compare(distance, another.distance);
    }
}
