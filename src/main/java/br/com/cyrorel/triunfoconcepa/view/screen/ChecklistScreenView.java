/*
 * Shows a checklist fetched from the API as ChecklistItemView rows. Each row starts with the
 * checked state stored under its name in the private "checklist-checkeds" preferences. Becoming
 * visible launches a ChecklistDownloader, which clears the rows, hides the reset button and shows
 * the progress bar. It then fetches the array off the UI thread, builds the rows and restores both
 * controls. The reset button unchecks every checked row by simulating a click on its checkbox.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.api.ChecklistRequest;
import br.com.cyrorel.triunfoconcepa.view.ChecklistItemView;

import org.json.JSONArray;

public class ChecklistScreenView extends ScreenScreenView {
	
	private LinearLayout list;
	private ProgressBar pbar;
	private Context innerContext;
	private Button reset;

	public ChecklistScreenView(Context context) {
		super(context, R.layout.view_screen_checklist);

		this.innerContext = context;

		this.list = (LinearLayout) this.findViewById(R.id.v_s_checklist_list);
		this.pbar = (ProgressBar) this.findViewById(R.id.v_s_checklist_pbar);
		this.reset = (Button) this.findViewById(R.id.v_s_checklist_reset);

		this.setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				
				new ChecklistDownloader().execute();
				
				return true;
			}
		});
		
		
		this.reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < list.getChildCount(); i++) {
					
					// performClick toggles the box and also runs its click listener, so reset has
					// the same effect as the user tapping each checked box. Unchecked boxes are
					// skipped, so no box ends up checked.
					CheckBox c = (CheckBox) list.getChildAt(i).findViewById(R.id.v_checklist_item_selector_check);
					if(c.isChecked())
						c.performClick();
					
				}
				
			}
		});
		
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_checklist;
	}

	@Override
	public String getName() {
		return "Checklist";
	}
	
	private class ChecklistDownloader extends AsyncTask<Void, ChecklistItemView, JSONArray>
    {

    	@Override
    	protected void onPreExecute() {
    		ChecklistScreenView.this.list.removeAllViews();
    		ChecklistScreenView.this.reset.setVisibility(View.GONE);
    		ChecklistScreenView.this.pbar.setVisibility(View.VISIBLE);
    	}
    	
		@Override
		protected JSONArray doInBackground(Void... params) {
			// Stays null on any failure; onPostExecute treats null as the error case.
			JSONArray data=null;
			try {
				data = new ChecklistRequest().executeArray();
			} catch (Exception e) {
				
			}

			return data;
		}
		
    	@Override
    	protected void onPostExecute(JSONArray data) {
    		super.onPostExecute(data);

    		if(data!=null)
    		{
    			try {
    				for (int x = 0; x < data.length(); x++) {
						// Each name in the array is a preference key. A name that was never stored
						// reads as false, so a new item starts unchecked.
						SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("checklist-checkeds", Context.MODE_PRIVATE);
						String nome = data.getString(x);
						boolean checked = prefs.getBoolean(nome, false);
						
	        			ChecklistScreenView.this.list.addView(new ChecklistItemView(innerContext, nome, checked));
					}
				} catch (Exception e) {
					
					// A failure part-way through keeps the rows already added and shows the toast
					// once.
					showError();
				}
    		}
    		else
    			showError();
    		
    		// Runs on both the success and the error path, so the progress bar never stays up and
    		// the reset button always comes back.
    		ChecklistScreenView.this.pbar.setVisibility(View.GONE);
    		ChecklistScreenView.this.reset.setVisibility(View.VISIBLE);
    		
    	}

    	
    	private void showError()
    	{
    		Toast.makeText(MainActivity.getInstance(), "Checklist indisponível neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
    	}
    	
    	
    }
	
}
