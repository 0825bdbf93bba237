/*
 * Polls the server for points of interest and pushes the sorted list to listeners. The constructor
 * schedules the first POIsPoller 5 seconds later, and each run schedules the next one 2 seconds
 * after that. A list is fetched only while none is held, and a hash of the reply text flags
 * whether it changed. Every run refreshes each POI, sorts the list and notifies listeners with
 * that flag.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.util.Log;

import br.com.cyrorel.triunfoconcepa.data.POI;
import br.com.cyrorel.triunfoconcepa.services.api.PoisRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class POIsService {
	private static final String TAG = "POI Service";
	private static POIsService instance;
	private final CopyOnWriteArrayList<POIsListener> listeners = new CopyOnWriteArrayList<>();
	private final Timer timer = new Timer();
	/**
	 * Hex of String.hashCode of the last parsed reply. A reply with the same hash is treated as
	 * unchanged.
	 */
	private String lastPOIs;
	private ArrayList<POI> currentPOIs;

	public static POIsService getInstance() {
		if (instance == null)
			instance = new POIsService();
		return instance;
	}

	private class POIsPoller extends TimerTask {

		@Override
		public void run() {
			boolean changes = false;
			try {
				// Once a non-empty list is held, no more requests are made, and later runs only
				// refresh and re-sort it.
				if (currentPOIs == null || currentPOIs.size() <= 0) {
					ArrayList<POI> ret = new ArrayList<>();
					JSONArray data = new PoisRequest().executeArray();
					if (lastPOIs == null || !Integer.toHexString(data.toString().hashCode()).equalsIgnoreCase(lastPOIs)) {
						for (int x = 0; x < data.length(); x++) {
							JSONObject poi = data.getJSONObject(x);

							ret.add(new POI(poi));
						}
						lastPOIs = Integer.toHexString(data.toString().hashCode());
						currentPOIs = ret;
						changes = true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// One-shot tasks are chained instead of using a fixed rate. After kill cancels the
				// timer, schedule throws IllegalStateException, which is logged and ends the
				// chain.
				timer.schedule(new POIsPoller(), TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS));
			}
			catch (IllegalStateException e) {
				Log.wtf(TAG, "Falha ao tratar schedule.");
			}

			if (currentPOIs != null) {
				for (POI x : currentPOIs) {
					x.refresh();
				}
				// Sorted in place by POI's natural order. Listeners and getCurrentPOIs share this
				// same list object.
				Collections.sort(currentPOIs);
				fireListeners(currentPOIs, changes);
			}
		}
	}

	public interface POIsListener {
		public void updatePOIs(ArrayList<POI> POIs, boolean changes);
	}

	/**
	 * Public, so each call creates its own Timer thread and polling chain alongside the singleton.
	 */
	public POIsService() {
		timer.schedule(new POIsPoller(), TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS));
	}

	public void addListener(POIsListener listener) {
		listeners.add(listener);
	}

	private void fireListeners(ArrayList<POI> pois, boolean changes) {
		for (POIsListener x : listeners) {
			x.updatePOIs(pois, changes);
		}
	}

	public ArrayList<POI> getCurrentPOIs() {
		return currentPOIs;
	}

	public boolean removeListener(POIsListener al) {
		return listeners.remove(al);
	}

	public void kill() {
		// Clearing instance makes the next getInstance build a fresh service with a new timer.
		instance = null;
		timer.cancel();
	}
}
