/*
 * Keeps a list of POIsView rows in step with POIsService. The constructor registers a listener
 * that hands each update to UpdaterThread, which runs on the main activity's UI thread, as Android
 * requires for changes to views. When the service reports a changed list, the rows are rebuilt;
 * otherwise each existing row refreshes itself.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.widget.LinearLayout;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.POI;
import br.com.cyrorel.triunfoconcepa.services.POIsService;
import br.com.cyrorel.triunfoconcepa.view.POIsView;

import java.util.ArrayList;

public class POIsScreenView extends ScreenScreenView{
	private LinearLayout list;
	public POIsScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_pois);
		list = (LinearLayout)findViewById(R.id.v_s_pois_list);
		POIsService.getInstance().addListener(new POIsService.POIsListener() {
			
			@Override
			public void updatePOIs(ArrayList<POI> pois, boolean listChanged) {
				// Each update gets its own Runnable carrying the list and the flag, so every
				// posted update applies the values it was sent with.
				MainActivity.getInstance().runOnUiThread(new UpdaterThread (listChanged, pois));
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_pois;
	}

	@Override
	public String getName() {
		return "Pois";
	}

	private class UpdaterThread implements Runnable{
		private final boolean listChanged;
		private final ArrayList<POI> pois;
		/**
		 * Rows are created with the application context, which is taken from MainActivity when the
		 * runnable is built.
		 */
		private final Context context = MainActivity.getInstance()
				.getApplicationContext();

		protected UpdaterThread(boolean listChanged,
				ArrayList<POI> pois) {
			this.listChanged = listChanged;
			this.pois = pois;
		}

		public void run() {
			if (listChanged) {
				list.removeAllViews();
				for (int i = 0; i < pois.size(); i++) {
					list.addView(new POIsView(context, pois.get(i)));
				}
			} else {
				// Casts each child to POIsView and updates the existing rows in place without
				// recreating them.
				for (int x = 0; x < list.getChildCount(); x++) {
					POIsView y = (POIsView) list.getChildAt(x);
					y.refresh();
				}
			}
		}
	}	

}
