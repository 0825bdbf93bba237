/*
 * Polls the server for surveys and notifies listeners only when the reply text changes. The first
 * run starts 5 seconds after construction, and each refresh schedules the next one a minute later,
 * replacing any pending run. manualReset runs a refresh at once on a new thread. executeRefresh is
 * synchronized, so that refresh and a timer run never overlap.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.util.Log;

import br.com.cyrorel.triunfoconcepa.data.Pesquisa;
import br.com.cyrorel.triunfoconcepa.services.api.PesquisaRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class PesquisaService {
	public static interface PesquisaEvent {
		public void onPesquisaStatusChanged(ArrayList<Pesquisa> nova);
	}

	private static final String PesquisaServiceTag = "PesquisaService";

	private static PesquisaService instance;

	private final CopyOnWriteArrayList<PesquisaEvent> listener = new CopyOnWriteArrayList<>();

	private final Timer timer = new Timer();

	private String lastWarning;

	private ArrayList<Pesquisa> pesquisaList;

	/**
	 * The pending timed poll. It is cancelled before each reschedule so a manual refresh does not
	 * leave two chains running.
	 */
	private TimerTask next;

	private class PesquisaPoller extends TimerTask {

		@Override
		public void run() {
			executeRefresh();
		}

	}

	private PesquisaService() {
		timer.schedule(new PesquisaPoller(), TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS));
		pesquisaList = null;
	}

	public static PesquisaService getInstance() {
		if (instance == null)
			instance = new PesquisaService();
		return instance;
	}

	private void fireListener(ArrayList<Pesquisa> pesquisas) {
		for (PesquisaEvent c : listener) {
			c.onPesquisaStatusChanged(pesquisas);
		}
	}

	public boolean addListener(PesquisaEvent pesquisaEvent) {
		return listener.add(pesquisaEvent);
	}

	public void manualReset() {
		Thread manualThread = new Thread(new PesquisaPoller());
		manualThread.start();
	}

	public synchronized void executeRefresh() {
		boolean changes = false;
		ArrayList<Pesquisa> ret = new ArrayList<>();
		try {
			JSONArray data = new PesquisaRequest().executeArray();

			// Comparing hex hashes of the reply text lets an identical reply skip parsing and skip
			// the listener call.
			if (lastWarning == null || !Integer.toHexString(data.toString().hashCode()).equalsIgnoreCase(lastWarning)) {
				for (int x = 0; x < data.length(); x++) {
					ret.add(new Pesquisa(data.getJSONObject(x)));
				}
				lastWarning = Integer.toHexString(data.toString().hashCode());
				changes = true;
			}

		} catch (Exception e) {
			// changes is set only after the whole array parses, so a failure never fires listeners
			// and pesquisaList keeps its old value.
			ret = null;
			e.printStackTrace();
		}

		try {
			if (next != null)
				next.cancel();
			next = new PesquisaPoller();
			// Rescheduled even after a failed request, so polling continues. After kill, schedule
			// throws IllegalStateException, which is logged.
			timer.schedule(next, TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));
		} catch (IllegalStateException e) {
			Log.wtf(PesquisaServiceTag, "Falha ao tratar schedule.");
		}

		// Listeners run inside the synchronized method, on the timer thread or on a manualReset
		// thread.
		if (changes) {
			pesquisaList = ret;
			fireListener(ret);
		}
	}

	public void kill() {
		instance = null;
		timer.cancel();
	}

	public ArrayList<Pesquisa> getPesquisaList() {
		return pesquisaList;
	}

}
