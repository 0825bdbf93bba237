/*
 * Caches the list of road sections from the server and fetches it again once it is more than five
 * minutes old. Every fetch is synchronous on the caller's thread, and that includes the first
 * fetch in the constructor, reached through getInstance.
 */
package br.com.cyrorel.triunfoconcepa.services;

import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.services.api.TrechosRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrechoService {

	private static TrechoService instance;

	private ArrayList<Trecho> listaDeTrechos;

	private Calendar lastUpdated;

	public static TrechoService getInstance() {
		if (instance == null)
			instance = new TrechoService();
		return instance;
	}

	public TrechoService() {
		updateNow();
	}

	public ArrayList<Trecho> getListaDeTrechos() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, -5);
		// Example: updated at 10:00 and read at 10:06, now becomes 10:01, which is after
		// lastUpdated, so it refetches. If the first fetch failed, lastUpdated is null and after
		// returns false, but the null list still forces a retry.
		if (now.after(lastUpdated) || listaDeTrechos == null) {
			updateNow();
		}
		return listaDeTrechos;
	}

	private void updateNow() {
		try {
			ArrayList<Trecho> ret = new ArrayList<>();
			JSONArray json = new TrechosRequest().executeArray();
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsTrecho = json.getJSONObject(i);
				ret.add(new Trecho(jsTrecho));
			}
			// Both fields are assigned only after every item parses, so a failed fetch keeps the
			// old list and timestamp.
			listaDeTrechos = ret;
			lastUpdated = Calendar.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
