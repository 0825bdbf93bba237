/*
 * Lists the works returned by ObraRequest, one ObraView per entry, rebuilding the list each time
 * the screen becomes visible. An empty answer hides the list and shows the warning text instead. A
 * failed request shows a toast, and the listener returns false.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Alert;
import br.com.cyrorel.triunfoconcepa.services.api.ObraRequest;
import br.com.cyrorel.triunfoconcepa.view.ObraView;

import org.json.JSONArray;

public class ObrasScreenView extends ScreenScreenView {

	private LinearLayout obralist;
	private TextView warning;

	public ObrasScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_obra);
		obralist = (LinearLayout) findViewById(R.id.v_s_obra_list);
		warning  = (TextView)findViewById(R.id.v_s_obra_no_obra);
		setListener(new VisibleListener() {
			
			@Override
			public boolean nowVisible() {
				try{
					// The list is cleared before the request. A failed request keeps the current
					// screen and says so.
					obralist.removeAllViews();		
					int x;
					// The request runs inside this callback. Any exception, including a malformed
					// entry, goes to the catch below.
					JSONArray content = new ObraRequest().executeArray();
					// Only one of the list and the warning is visible at a time.
					if(content.length() > 0){
						warning.setVisibility(View.GONE);
						obralist.setVisibility(View.VISIBLE);
						for (x = 0; x < content.length(); x++) {
							// Each JSON entry is wrapped in an Alert before it becomes a row.
							obralist.addView(new ObraView(getContext(), new Alert(content.getJSONObject(x))));
						}
					}else{
						warning.setVisibility(View.VISIBLE);
						obralist.setVisibility(View.GONE);
					}
				}catch(Exception e) { 
					e.printStackTrace();
					Toast.makeText(getContext(), "Obras indisponíveis neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_obras;
	}

	@Override
	public String getName() {
		return "Obras";
	}

}
