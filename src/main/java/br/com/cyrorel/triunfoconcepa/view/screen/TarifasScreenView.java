/*
 * Shows toll fares for a plaza picked from a spinner. When the screen becomes visible, the
 * listener fetches the plaza list, puts a default entry first and binds the list to the spinner.
 * Picking an entry logs an analytics event and clears the list; unless the entry's id is -1, it
 * also starts a TarifaLoader. The loader fetches that plaza's fares in the background behind a
 * progress dialog the user cannot cancel, and groups consecutive fares of the same type under one
 * CategoryHolder. A failure in either fetch empties the list and shows the same toast.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.adapter.CameraAdapter;
import br.com.cyrorel.triunfoconcepa.data.Praca;
import br.com.cyrorel.triunfoconcepa.data.Tarifa;
import br.com.cyrorel.triunfoconcepa.services.api.PracasRequest;
import br.com.cyrorel.triunfoconcepa.services.api.TarifasRequest;
import br.com.cyrorel.triunfoconcepa.view.CategoryHolder;
import br.com.cyrorel.triunfoconcepa.view.TarifaView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TarifasScreenView extends ScreenScreenView {

	private Spinner spinner;
	/**
	 * Filled by the visibility listener and used as the adapter's data, so a spinner position
	 * indexes it directly; it stays null until a plaza request first returns.
	 */
	private ArrayList<Praca> pracas;
	private LinearLayout list;
	private Context context;
	
	public TarifasScreenView(Context context) {
		super(context, R.layout.view_screen_tarifas);
		this.context = context;
		spinner = (Spinner) findViewById(R.id.v_s_tarifas_spinner);
		list = (LinearLayout) findViewById(R.id.v_s_tarifas_list);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Praca praca = pracas.get(position);
				ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(), new HitBuilders.EventBuilder().setCategory("Tarifa").setAction(praca.getNome()).setValue(0));
				list.removeAllViews();
				// Entries with id -1 only clear the list and load nothing.
				if (praca.getId() != -1) new TarifaLoader().execute(praca);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		setListener(new VisibleListener() {
			@Override
			public boolean nowVisible() {
				boolean success = false;
				try {
					JSONArray json = new PracasRequest().executeArray();
					pracas = new ArrayList<Praca>();
					// A default Praca is placed ahead of the fetched plazas.
					pracas.add(new Praca());
					JSONObject jpracas;
					for (int x=0; x<json.length(); x++) {
						jpracas = json.getJSONObject(x); 
						Praca praca = new Praca(jpracas);
						pracas.add(praca);
					}
					spinner.setAdapter(new CameraAdapter(TarifasScreenView.this.context, pracas));
					success = true;
				} catch (Exception ex) {
					list.removeAllViews();
					Toast.makeText(TarifasScreenView.this.context, "Listagem de tarifas indisponível neste momento.\nTente novamente mais tarde." , Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
				// False when the request or parsing threw, so the spinner keeps its old adapter;
				// true once the new adapter is set.
				return success;
			}
		});
	}
	
	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_tarifas;
	}	
	
	@Override
	public String getName() {
		return "Tarifas";
	}
	
	
	private class TarifaLoader extends AsyncTask<Praca, CategoryHolder, JSONArray> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Atualizando dados");
			progressDialog.setTitle("Por favor aguarde");
			progressDialog.show();
			list.removeAllViews();
		}
		
		@Override
		protected JSONArray doInBackground(Praca... params) {
			JSONArray json = null;
			try {
				Praca praca = params[0];
				// Any exception leaves json null, which onPostExecute turns into the error toast.
				json = new TarifasRequest(praca).executeArray();
			} catch (Exception e) {
				
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONArray json) {
			super.onPostExecute(json);
			if (json != null) {
				int lastCategory = -1;
				CategoryHolder catHolder = null;
				JSONObject jtarifa;
				try {
					for (int x=0; x<json.length(); x++) {
						jtarifa = json.getJSONObject(x);
						Tarifa tarifa = new Tarifa(jtarifa);
						// A group starts on the first fare and whenever the type differs from the
						// previous fare's, so types 1,1,2 give two holders but 1,2,1 give three;
						// each holder is added to the list only when the next one begins.
						if (lastCategory == -1 || lastCategory != tarifa.getTipo()) {
							if (catHolder != null) list.addView(catHolder);
							catHolder = new CategoryHolder(context, tarifa.getTipoex());
							lastCategory = tarifa.getTipo();
						}
						catHolder.add(new TarifaView(context, tarifa));
					}
					// an empty result leaves no category to add
					if (catHolder != null) list.addView(catHolder);
					finishProgressDialog();
				} catch (JSONException e) {
					// showError clears the list, so holders added before the bad element are
					// dropped too.
					showError();
				}
			} else showError();
		}
		
		private void showError() {
			finishProgressDialog();
			list.removeAllViews();
			Toast.makeText(context, "Listagem de tarifas indisponível neste momento.\nTente novamente mais tarde." , Toast.LENGTH_SHORT).show();
		}
	}
	
}
