/*
 * Runs a polling loop on a Timer thread, first after two seconds and then every five seconds. Each
 * tick reloads the KM list from the server when it is older than five minutes, refreshes every KM
 * and sorts them, and treats the first as the current one. A change of current KM sets the travel
 * direction from the KM numbers. The first time the current KM is within MAX_DISTANCE, the
 * greeting screen opens, once per instance. Every tick hands the list to the listeners, and kill
 * cancels the timer to end the loop.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.content.Intent;
import android.util.Log;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.SaudacaoActivity;
import br.com.cyrorel.triunfoconcepa.data.KM;
import br.com.cyrorel.triunfoconcepa.services.api.KMRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class LocationCalculatingService {

    public interface LocationEventListener {
        void onLocationStatusChanged(ArrayList<KM> kms);
    }

    /**
     * Compared with the first KM's getSimpleDistance to decide when the greeting screen opens.
     */
    public static final int MAX_DISTANCE = 950;

    private static final String TAG = "Location Calculating Service";
    private static LocationCalculatingService instance;

    /**
     * -1 means the list was never loaded, which forces a load on the first tick.
     */
    private long lastCheckup = -1;
    /**
     * -1 until the current KM first changes; then 0 when the new current KM has a higher number
     * than the previous one, and 1 otherwise.
     */
    private int sentido = -1;
    private KM lastKm = null;

    private final CopyOnWriteArrayList<LocationEventListener> listener = new CopyOnWriteArrayList<LocationEventListener>();
    /**
     * Cleared once the greeting is shown, so the greeting opens at most once per instance.
     */
    private boolean saudacao = true;
    /**
     * Rebuilt in place on the timer thread; listeners receive this same list object, not a copy.
     */
    private final ArrayList<KM> kmList = new ArrayList<KM>();
    private final Timer timer = new Timer();

    private LocationCalculatingService() {
        timer.schedule(new LocationPoller(), TimeUnit.MILLISECONDS.convert(2L, TimeUnit.SECONDS));
    }

    public static LocationCalculatingService getInstance() {
        if(instance == null)
            instance = new LocationCalculatingService();
        return instance;
    }

    public int getSentido() {
        return sentido;
    }

    public KM getCurrentKM() {
        return kmList.isEmpty() ? null : kmList.get(0);
    }

    private void fireListener(ArrayList<KM> kms) {
        for(LocationEventListener c : listener)
            c.onLocationStatusChanged(kms);
    }

    public boolean addListener(LocationEventListener locationEventListener) {
        return this.listener.add(locationEventListener);
    }

    public void kill() {
        instance = null;
        timer.cancel();
    }

    private class LocationPoller extends TimerTask {
        @Override
        public void run() {
            Calendar expires = Calendar.getInstance();
            expires.add(Calendar.MINUTE, -5);
            // Example: a load at 10:00 is reused on a tick at 10:04 and replaced at 10:06. If the
            // request fails, lastCheckup is not updated, so the next tick tries again.
            if(lastCheckup == -1 || lastCheckup < expires.getTimeInMillis()) {
                try {
                    JSONArray jkms = new KMRequest().executeArray();
                    kmList.clear();
                    for(int index = 0; index < jkms.length(); index++) {
                        kmList.add(new KM(jkms.getJSONObject(index)));
                    }
                    lastCheckup = Calendar.getInstance().getTimeInMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each KM is refreshed before the sort, so the order reflects the latest values.
            for(KM c : kmList) {
                c.refresh();
                c.getDistance();
            }
            Collections.sort(kmList);
            if(!kmList.isEmpty()) {
                if(lastKm == null)
                    lastKm = kmList.get(0);
                // Compares object identity, not the KM number. Example: previous current KM 12,
                // new current 13 gives sentido 0, and 11 gives 1.
                if(lastKm != kmList.get(0)) {
                    sentido = kmList.get(0).getNumero() > lastKm.getNumero() ? 0 : 1;
                    lastKm = kmList.get(0);
                }
                if(lastKm.getSimpleDistance() < MAX_DISTANCE && saudacao) {
                    // Launched from the timer thread through the MainActivity instance.
                    MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), SaudacaoActivity.class));
                    saudacao = false;
                }
            }
            fireListener(kmList);
            try {
                // After kill the cancelled Timer throws here; the exception is logged and the loop
                // ends.
                timer.schedule(new LocationPoller(), TimeUnit.MILLISECONDS.convert(5L, TimeUnit.SECONDS));
            } catch (IllegalStateException e) {
                Log.wtf(TAG, "Falha ao tratar schedule.");
            }
        }
    }

    public boolean removeListener(LocationEventListener ll) {
        return listener.remove(ll);
    }
}
