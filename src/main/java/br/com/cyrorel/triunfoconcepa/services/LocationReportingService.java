/*
 * Tracks the device position from GPS updates and reports it to the server on a Timer, first after
 * five seconds and then about every thirty. The location callback, getLocation and the poller
 * share the latest fix and its timestamp under one lock. Each poll sends the current fix and a
 * speed analytics event, then sends and deletes stored Posicao rows. If that fails, the current
 * fix is saved as a Posicao row for a later poll. Without a location manager or a GPS provider
 * nothing is scheduled, and kill cancels the timer and removes the update listener.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.cyrorel.lib.ISulApplication;
import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.data.Posicao;
import br.com.cyrorel.triunfoconcepa.services.api.LocationRequest;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * This Service asks for the User's Location and report it in the server every 30 seconds
 */
public class LocationReportingService{

    private static final String TAG = "Location Reporting Service";
    private static LocationReportingService instance;

    /**
     * Null when the system service is missing; then no updates or polls run and getLocation
     * returns null.
     */
    private final LocationManager locationManager;
    private Location location;
    /**
     * Guards location and lastUpdate, which are written by the location callback and getLocation
     * and read by the poller.
     */
    private final Object lock = new Object();
    /**
     * Null until the first location callback or the first refresh in getLocation.
     */
    private Calendar lastUpdate;
    private final Timer timer = new Timer();
    private LocationListener listener;

    /**
     * The pending poller's next schedule call then throws IllegalStateException, which it logs.
     */
    public void kill() {
        instance = null;
        timer.cancel();
        if(listener != null)
            locationManager.removeUpdates(listener);
    }

    private LocationReportingService() {
        locationManager = (LocationManager) ISulApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        if(locationManager != null) {
            boolean isGps = false;
            // Only a device listing a GPS provider registers updates and starts polling; otherwise
            // the user just gets a toast.
            for(String s : locationManager.getAllProviders()) {
                if(s.equals(LocationManager.GPS_PROVIDER)) {
                    isGps = true;
                    break;
                }
            }
            if(isGps) {
                synchronized (lock) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // Asks for updates at most every 100 ms and 1 m of movement. The listener is
                    // kept in the field so kill can remove it. Android delivers updates on the
                    // calling thread's Looper, so the instance must be built on a thread that has
                    // one.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            synchronized (lock) {
                                LocationReportingService.this.location = location;
                                LocationReportingService.this.lastUpdate = Calendar.getInstance();
                            }
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {
                        }

                        @Override
                        public void onProviderEnabled(String s) {
                        }

                        @Override
                        public void onProviderDisabled(String s) {
                        }
                    });
                }
                // A disabled GPS still keeps the registration, and fixes arrive once the user
                // enables it.
                if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(MainActivity.getInstance(), "Por favor habilite seu GPS", Toast.LENGTH_SHORT).show();
                }
                timer.schedule(new LocationPoller(), TimeUnit.MILLISECONDS.convert(5L, TimeUnit.SECONDS));
            } else {
                Toast.makeText(MainActivity.getInstance(), "Seu aparelho não possui GPS", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized LocationReportingService getInstance() {
        if(instance == null) {
            instance = new LocationReportingService();
        }
        return instance;
    }

    /**
     * Example: lastUpdate at 10:00 and a call at 10:06 reloads the last known GPS fix, then the
     * network fix if GPS has none. lastUpdate is reset even when both are null, but a null
     * location still forces a reload on the next call.
     */
    public Location getLocation() {
        synchronized (lock) {
            Calendar expires = Calendar.getInstance();
            expires.add(Calendar.MINUTE, -5);

            if(locationManager == null)
                return null;
            // Refresh when there is no position yet or the last one is older than five minutes
            if(location == null || lastUpdate == null || lastUpdate.before(expires)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                lastUpdate = Calendar.getInstance();
            }
            return location;
        }
    }

    private class LocationPoller extends TimerTask {
        @Override
        public void run() {
            try {
                // The fix is read under the lock, and sent outside it, so a slow request does not
                // hold up the location callback or getLocation.
                Location location;
                synchronized (lock) {
                    location = LocationReportingService.this.location;
                }
                if(location != null) {
                    new LocationRequest(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()),
                            Long.toString(location.getTime()/1000L)).executeRoot();
                    ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
                            new HitBuilders.EventBuilder()
                                    .setCategory("Dados").setAction("Velocidade").setLabel("km/h").setValue((long)(location.getSpeed() * ((60*60)/1000D))));
                }
                // Each stored row is deleted only after its send succeeds. The first failure stops
                // the loop, leaving the remaining rows for the next poll, and does not reach the
                // outer catch.
                for (Model pos : new Select().from(Posicao.class).execute()) {
                    Posicao posicao = (Posicao) pos;
                    try {
                        new LocationRequest(posicao.lat, posicao.lon, posicao.dh).executeRoot();
                        posicao.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure above, even one after the send succeeded, stores the service's
                // current fix. That fix may be newer than the one read at the start of the run.
                synchronized (lock) {
                    if(location != null) {
                        try {
                            Posicao pos = new Posicao();
                            pos.lat = Double.toString(location.getLatitude());
                            pos.lon = Double.toString(location.getLongitude());
                            pos.dh = Long.toString(location.getTime()/1000L);
                            pos.save();
                        } catch (Exception e2) {
                            Log.wtf(TAG, "Falha ao salvar posição.");
                        }
                    }
                }
            }
            try {
                // The next run is scheduled thirty seconds after this one ends, so the real
                // interval also includes the request time.
                timer.schedule(new LocationPoller(), TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS));
            } catch (IllegalStateException e) {
                Log.wtf(TAG, "Falha ao tratar schedule.");
            }
        }
    }
}
