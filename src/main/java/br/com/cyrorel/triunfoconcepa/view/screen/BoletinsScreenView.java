/*
 * Fetches the bulletin array from the API each time the screen becomes visible and adds one
 * BoletinView per entry, or shows the warning text when the array is empty. Each entry must carry
 * Titulo, Descricao, Arquivo and Data strings. A missing key, like a failed request, is caught,
 * printed and reported with a toast, and nowVisible then returns false instead of true.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Boletim;
import br.com.cyrorel.triunfoconcepa.services.api.BoletinsRequest;
import br.com.cyrorel.triunfoconcepa.view.BoletinView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoletinsScreenView extends ScreenScreenView {

	private LinearLayout list;
	private TextView warning;
	
	public BoletinsScreenView(final Context context) {
		super(context, R.layout.view_screen_boletins);
		
		this.list = (LinearLayout) this.findViewById(R.id.v_s_boletins_list);
		this.warning = (TextView) this.findViewById(R.id.v_s_boletins_list_no_boletins);
		
		this.setListener(new VisibleListener() {
			
			@Override
			public boolean nowVisible() {
				
				JSONArray bolt;
				try {
					bolt = new BoletinsRequest().executeArray();
				
					// Cleared only after the request returns, so a failing request keeps the
					// previous rows. A bad entry in the middle of the array leaves the rows built
					// before it.
					BoletinsScreenView.this.list.removeAllViews();
					
					for (int x = 0; x < bolt.length(); x++) {
						JSONObject jsonBoletin = bolt.getJSONObject(x);
						Boletim boletin = new Boletim(jsonBoletin.getString("Titulo"), jsonBoletin.getString("Descricao"), jsonBoletin.getString("Arquivo"), jsonBoletin.getString("Data"));
						BoletinsScreenView.this.list.addView(new BoletinView(context, boletin));
					}
					
					// List and warning are switched together with GONE, so exactly one of them
					// takes space in the layout.
					if(bolt.length()>0) {
						BoletinsScreenView.this.list.setVisibility(View.VISIBLE);
						BoletinsScreenView.this.warning.setVisibility(View.GONE);
					}
					else {
						BoletinsScreenView.this.list.setVisibility(View.GONE);
						BoletinsScreenView.this.warning.setVisibility(View.VISIBLE);
					}

					
					
					return true;
				
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Boletins indisponíveis neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_boletins;		
	}

	
	@Override
	public String getName() {
		return "Boletins";
	}
	
}
