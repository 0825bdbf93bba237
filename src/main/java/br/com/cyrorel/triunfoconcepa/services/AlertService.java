/*
 * Keeps a shared list of alerts fresh by polling the alert request on a Timer thread: the first
 * poll runs five seconds after the instance is built, and every later one is scheduled by the run
 * before it. A poll rebuilds the Alert list only when the response text differs from the previous
 * one. It then hands the list to each listener before caching it for getAlertList. kill drops the
 * shared instance and cancels the timer, which ends the polling loop.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.util.Log;

import br.com.cyrorel.triunfoconcepa.data.Alert;
import br.com.cyrorel.triunfoconcepa.services.api.AlertaRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class AlertService {
	public interface AlertEvent {
		void onAlertStatusChanged(ArrayList<Alert> alerts);
	}
	
	private final static String AlertServiceTag = "AlertService";
	private static AlertService instance;
	private final Timer timer = new Timer();
	private CopyOnWriteArrayList<AlertEvent> listener = new CopyOnWriteArrayList<AlertEvent>();
	private String lastWarning;
	/**
	 * Stays null until the first poll that yields a changed response; later it only changes when
	 * the response changes.
	 */
	private ArrayList<Alert> alertList;
	
	private AlertService() {
		timer.schedule(new AlertPoller(), TimeUnit.MILLISECONDS.convert(5L, TimeUnit.SECONDS));
		this.alertList = null;
	}
	
	public static AlertService getInstance() {
		if(instance == null)
			instance = new AlertService();
		return instance;
	}
	
	private void fireListener(ArrayList<Alert> alerts) {
		for(AlertEvent c : listener)
			c.onAlertStatusChanged(alerts);
	}
	
	public boolean addListener(AlertEvent alertEvent) {
		return this.listener.add(alertEvent);
	}
	
	public void executeRefresh() {
		ArrayList<Alert> ret = new ArrayList<Alert>();
		JSONArray data;
		boolean changes = false;
		try {
			data = new AlertaRequest().executeArray();
			// Changes are detected by the hex hash of the raw response text. Identical text skips
			// parsing, fires no listener and leaves alertList as it was. A failure before changes
			// is set leaves lastWarning unchanged, so the next poll parses again.
			if(lastWarning == null || !Integer.toHexString(data.toString().hashCode()).equalsIgnoreCase(lastWarning)) {
				for(int x = 0; x < data.length(); x++) {
					ret.add(new Alert(data.getJSONObject(x)));
				}
				lastWarning = Integer.toHexString(data.toString().hashCode());
				changes = true;
			}
		} catch(Exception e) {
			ret = null;
			e.printStackTrace();
		}
		try {
			// Each call schedules one more run a minute later, including a direct call. After kill
			// the cancelled Timer throws IllegalStateException here, which is logged instead of
			// escaping the timer thread.
			timer.schedule(new AlertPoller(), TimeUnit.MILLISECONDS.convert(1L, TimeUnit.MINUTES));
		} catch (IllegalStateException e) {
            Log.wtf(AlertServiceTag, "Falha ao tratar schedule.");
		}
		if(changes) {
			// Listeners get the new list before alertList is replaced, so during the callback
			// getAlertList still returns the previous list.
			fireListener(ret);
			alertList = ret;
		}
	}
	
	private class AlertPoller extends TimerTask {
        @Override
		public void run() {
            executeRefresh();
		}
	}

    public void kill() {
        instance = null;
        timer.cancel();
    }

    public ArrayList<Alert> getAlertList() {
        return alertList;
    }
}
