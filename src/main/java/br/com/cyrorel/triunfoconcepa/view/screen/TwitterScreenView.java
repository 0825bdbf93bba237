/*
 * Shows recent tweets, downloaded by a TweetDownloader that starts each time the screen becomes
 * visible. The listener returns true at once, before any result arrives. The task shows the
 * progress bar and fetches the array off the UI thread. It then rebuilds the list on the UI thread
 * and hides the bar.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Tweet;
import br.com.cyrorel.triunfoconcepa.services.api.TwitterRequest;
import br.com.cyrorel.triunfoconcepa.view.TweetView;

import org.json.JSONArray;

public class TwitterScreenView extends ScreenScreenView {
	
	private LinearLayout list;
	private ProgressBar pbar;
	private Context innerContext;
	
	public TwitterScreenView(Context context) {
		super(context, R.layout.view_screen_twitter);
		innerContext = context;
		list = (LinearLayout) findViewById(R.id.v_s_twitter_list);
		pbar = (ProgressBar) findViewById(R.id.v_s_twitter_pbar);
		setListener(new VisibleListener() {
			@Override
			public boolean nowVisible() {
				new TweetDownloader().execute();
				return true;
			}
		});
	}
		
	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_twitter;
	}
	
	@Override
	public String getName() {
		return "Twitter";
	}
	
	private class TweetDownloader extends AsyncTask<Void, TweetView, JSONArray> {
		@Override
		protected void onPreExecute() {
			pbar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray data = null;
			try {
				// Exceptions are swallowed, and the null result sends onPostExecute to showError.
				data = new TwitterRequest().executeArray();
			} catch (Exception e) {
				
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(JSONArray data) {
			super.onPostExecute(data);
			// Cleared when the result arrives, so a reload replaces the previous tweets, also when
			// an earlier download is still running, instead of adding to them.
			list.removeAllViews();
			if (data != null) {
				try {
					for (int x=0; x<data.length(); x++) {
						list.addView(new TweetView(innerContext, new Tweet(data.getJSONObject(x)), false));
					}					
				} catch (Exception e) {
					showError();
				}
			} 
			else {
				showError();
			}
			// Reached on success and on both error paths, so the bar is hidden whatever the
			// outcome.
			pbar.setVisibility(View.GONE);
		}
		
		private void showError() {
			Toast.makeText(MainActivity.getInstance(), "Tweets indisponíveis neste momento.\nTente novamente mais tarde." , Toast.LENGTH_SHORT).show();
		}
	}

	
	
}
