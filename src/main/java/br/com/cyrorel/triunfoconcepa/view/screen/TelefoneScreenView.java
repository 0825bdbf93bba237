/*
 * Lists phone numbers fetched each time the screen becomes visible, replacing earlier entries. If
 * the fetch or any element fails, the list instead shows two fixed entries.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.widget.LinearLayout;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.api.TelefoneRequest;
import br.com.cyrorel.triunfoconcepa.view.TelephoneCallerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelefoneScreenView extends ScreenScreenView {

	private LinearLayout telephoneList;
	
	public TelefoneScreenView(final Context context) {
		super(context, R.layout.view_screen_telefones);
		telephoneList = (LinearLayout) findViewById(R.id.v_s_telefones_phone_list);
		setListener(new VisibleListener() {
			@Override
			public boolean nowVisible() {
				try {
					JSONArray data = new TelefoneRequest().executeArray();
					JSONObject info;
					// Cleared only after the request has returned, so a request that throws skips
					// this line and the catch block clears the list instead.
					telephoneList.removeAllViews();
					for (int x=0; x<data.length(); x++) {
						info = data.getJSONObject(x);
						addTelephoneCaller(new TelephoneCallerView(context, info.getString("Titulo"), info.getString("Ddd"), info.getString("Numero")));
					}
				} catch (Exception ex) {
					// Removes entries added before a failing element, so the fixed pair is shown
					// alone.
					telephoneList.removeAllViews();
					addTelephoneCaller(new TelephoneCallerView(context, "Alô Freeway", "null", "0800-0000000"));
					addTelephoneCaller(new TelephoneCallerView(context, "Alô Freeway (Deficientes auditivos)", "null", "0800-0000001"));
					ex.printStackTrace();
				}
				// Reports success in both paths, the fallback included.
				return true;
			}
		});
	}
	
	private void addTelephoneCaller(TelephoneCallerView caller) {
		telephoneList.addView(caller);
	}
	
	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_telefones;
	}	
	
	@Override
	public String getName() {
		return "Telefones";
	}

}
