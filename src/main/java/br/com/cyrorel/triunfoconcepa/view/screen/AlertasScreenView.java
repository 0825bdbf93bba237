/*
 * Shows the non-expired alerts and keeps them current in two ways. A listener registered on
 * AlertService in the constructor redraws the list whenever the service reports a status change.
 * Separately, each time the screen becomes visible, an AlertasDownloader asks the service to
 * refresh and then redraws from the service's list. Both paths end in updateWindow on the UI
 * thread, which clears and rebuilds the rows, so whichever call runs last decides what is shown.
 * The no-alert text appears whenever no row survives the expiry filter.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Alert;
import br.com.cyrorel.triunfoconcepa.services.AlertService;
import br.com.cyrorel.triunfoconcepa.view.AlertView;
import br.com.cyrorel.triunfoconcepa.view.TweetView;

import java.util.ArrayList;

public class AlertasScreenView extends ScreenScreenView {

    private LinearLayout list;
    private TextView text;
    private ArrayList<Alert> alerts;
    private Context context;
    
    public AlertasScreenView(Context context) {
    	super(context, R.layout.view_screen_alertas);
    	
    	this.context = context;

    	this.list = (LinearLayout) findViewById(R.id.v_s_alertas_list);
    	this.text = (TextView) findViewById(R.id.v_s_alertas_no_alert);

    	AlertService.getInstance().addListener(new AlertService.AlertEvent() {
			
			@Override
			public void onAlertStatusChanged(final ArrayList<Alert> alerts) {
				// The service calls from its own thread; views change on the UI thread only.
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateWindow(alerts);
					}
				});
			}
		});
    	
    	this.setListener(new VisibleListener() {
			
			@Override
			public boolean nowVisible() {
				new AlertasDownloader().execute();
				return true;
			}
		});
    	
    }
    
    /**
     * Stores the given list and rebuilds every row, skipping expired alerts. For example, three
     * alerts with one expired yield two rows and keep the no-alert text hidden.
     */
    private void updateWindow(ArrayList<Alert> palerts) {
    	
    	this.alerts = palerts;
    	
    	this.list.removeAllViews();
		for (Alert c : this.alerts) {
			if(!c.isExpired())
				this.list.addView(new AlertView(this.context, c, R.color.black, false));
		}
		this.text.setVisibility(this.list.getChildCount() > 0 ? View.INVISIBLE : View.VISIBLE);
		
    }

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_alertas;
	}

	@Override
	public String getName() {
		return "Alertas";
	}

	
	private class AlertasDownloader extends AsyncTask<Void, TweetView, ArrayList<Alert>>
    {

    	@Override
    	protected void onPreExecute() {
    		// Clearing before the download means a failed download leaves zero rows, which the
    		// final visibility check turns into the no-alert text.
    		AlertasScreenView.this.list.removeAllViews();
    	}
    	
		@Override
		protected ArrayList<Alert> doInBackground(Void... params) {
			// Stays null if the refresh or the read throws; onPostExecute takes null as the error
			// case.
			ArrayList<Alert> list=null;
			try {
				
				AlertService.getInstance().executeRefresh();
				list = AlertService.getInstance().getAlertList();
				
			} catch (Exception e) {
				
			}

			return list;
		}
		
    	@Override
    	protected void onPostExecute(ArrayList<Alert> alerts) {
    		super.onPostExecute(alerts);

    		if(alerts!=null)
    		{
        		AlertasScreenView.this.updateWindow(alerts);
    		}
    		else
    			showError();
    		
    		// Runs on both the success and the error path, so the no-alert text always matches the
    		// row count left after this download.
    		text.setVisibility(AlertasScreenView.this.list.getChildCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    		
    	}

    	
    	private void showError()
    	{
    		Toast.makeText(MainActivity.getInstance(), "Lista de alertas indisponível neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
    	}
    	
    	
    }

}
