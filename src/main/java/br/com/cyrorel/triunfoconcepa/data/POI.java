/*
 * A roadside point of interest parsed from JSON, with a lazily computed distance to the device
 * position and the unit that distance is in. getDistance sets distance and unit together and
 * caches them until refresh, so getUnit only matches after a successful getDistance. compareTo
 * instead measures fresh raw metres for both sides. getDrawable maps the numeric Tipo to one of
 * two icon variants.
 */
package br.com.cyrorel.triunfoconcepa.data;

import android.location.Location;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.LocationReportingService;

import org.json.JSONException;
import org.json.JSONObject;

public class POI implements Comparable<POI> {

    private final double lat;
    private final double lon;
    private final int id;
    private final int km;
    private final int tipo;
    private final int sentido;
    private final String titulo;
    private final String subtitulo;
    private boolean recalc;
    /**
     * Starts as "m" and changes only together with distance inside getDistance.
     */
    private String unit;
    /**
     * Stays -1 until a position is available, so callers can tell "not yet known" from a real
     * distance.
     */
    private float distance;

    public POI(final JSONObject poi) throws JSONException {
        lat = (poi.getDouble("Latitude"));
        lon = (poi.getDouble("Longitude"));
        id = (poi.getInt("ID"));
        km = (poi.getInt("Km"));
        unit = "m";

        tipo = (poi.getInt("Tipo"));
        sentido = (poi.getInt("Sentido"));
        titulo = (poi.getString("Titulo"));
        subtitulo = (poi.getString("Subtitulo"));
        recalc = true;

        distance = -1f;
    }

    public synchronized float getDistance() {
        if (recalc) {
            Location locationA = new Location("This");
            locationA.setLatitude(lat);
            locationA.setLongitude(lon);
            Location locationB = LocationReportingService.getInstance().getLocation();
            // With no position, the -1 or the previous value is returned and recalc stays true, so
            // a later call retries.
            if (locationB != null) {
                distance = locationA.distanceTo(locationB);
                // Under 1000 m the value stays in metres, e.g. 850.7 is reported as 850.7 "m".
                // From 1000 m it is truncated to one decimal of kilometres: 12345.6 becomes
                // 123.456, then 123, then 12.3 "km".
                if ((int) distance / 1000 == 0) {
                    unit = "m";
                } else {
                    unit = "km";
                    distance = (float) (distance / 100.000);
                    distance = (int) distance / 10f;
                }
                recalc = false;
            }
        }
        return distance;
    }

    private float getSimpleDistance() {
        Location locationA = new Location("This");
        locationA.setLatitude(lat);
        locationA.setLongitude(lon);
        Location locationB = LocationReportingService.getInstance().getLocation();
        return locationA == null || locationB == null ? Float.MAX_VALUE : locationA.distanceTo(locationB);
    }

    public String getUnit() {
        return unit;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getId() {
        return id;
    }

    public int getTipo() {
        return tipo;
    }

    public int getSentido() {
        return sentido;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    /**
     * Forces a recomputation. If no position is known, the old distance and unit remain.
     */
    public void refresh() {
        recalc = true;
        getDistance();
    }

    @Override
    public int compareTo(final POI another) {
        // Sorts by current raw metres without touching the cached distance or unit. With no
        // position, both sides get Float.MAX_VALUE and compare equal.
        return Double.compare(getSimpleDistance(), another.getSimpleDistance());
    }

    /**
     * preto selects the _p drawable and false selects _b. A Tipo outside 0 to 10 returns 0.
     */
    public int getDrawable(final boolean preto) {
        int i = 0;
        switch (tipo) {
            case 0:
                i = preto ? R.drawable.pois_poi_p : R.drawable.pois_poi_b;
                break;
            case 1:
                i = preto ? R.drawable.pois_entrada_p : R.drawable.pois_entrada_b;
                break;
            case 2:
                i = preto ? R.drawable.pois_saida_p : R.drawable.pois_saida_b;
                break;
            case 3:
                i = preto ? R.drawable.pois_pedagio_p : R.drawable.pois_pedagio_b;
                break;
            case 4:
                i = preto ? R.drawable.pois_prf_p : R.drawable.pois_prf_b;
                break;
            case 5:
                i = preto ? R.drawable.pois_sos_p : R.drawable.pois_sos_b;
                break;
            case 6:
                i = preto ? R.drawable.pois_posto_p : R.drawable.pois_posto_b;
                break;
            case 7:
                i = preto ? R.drawable.pois_banheiro_p : R.drawable.pois_banheiro_b;
                break;
            case 8:
                i = preto ? R.drawable.pois_bloqueio_p : R.drawable.pois_bloqueio_b;
                break;
            case 9:
                i = preto ? R.drawable.pois_acostamento_p : R.drawable.pois_acostamento_b;
                break;
            case 10:
                i = preto ? R.drawable.pois_comercio_p : R.drawable.pois_comercio_b;
                break;
        }
        return i;
    }

    public int getKm() {
        return km;
    }
}
