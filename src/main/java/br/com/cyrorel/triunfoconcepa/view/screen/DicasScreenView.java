/*
 * Shows Dica items fetched by DicaRequest and reloads them each time the listener registered with
 * setListener is called. That listener starts a DicasDownloader, which clears the list and shows
 * the progress bar, runs the request off the UI thread, and then adds one DicaView per JSON
 * object. A null result or a parse failure shows a toast. The warning text shows when no array or
 * an empty array arrived.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Dica;
import br.com.cyrorel.triunfoconcepa.services.api.DicaRequest;
import br.com.cyrorel.triunfoconcepa.view.DicaView;

import org.json.JSONArray;

public class DicasScreenView extends ScreenScreenView
{

	private Context innerContext;
	private LinearLayout list;
	private ProgressBar pbar;
	private TextView warning;

	public DicasScreenView(Context context)
	{
		super(context, R.layout.view_screen_dicas);

		innerContext = context;
		list = (LinearLayout) findViewById(R.id.v_s_dicas_list);
		pbar = (ProgressBar) findViewById(R.id.v_s_dicas_pbar);
		warning = (TextView) findViewById(R.id.v_s_dicas_no_dicas);

		setListener(new VisibleListener()
		{
			@Override
			public boolean nowVisible()
			{

				// A new task is needed on every call, because an AsyncTask instance can be
				// executed only once.
				new DicasDownloader().execute();

				return true;
			}
		});
	}

	@Override
	public int getBackgroundImage()
	{
		return R.drawable.ico_dicas;
	}

	@Override
	public String getName()
	{
		return "Dicas";
	}

	private class DicasDownloader extends AsyncTask<Void, DicaView, JSONArray>
	{

		@Override
		protected void onPreExecute()
		{
			// Clearing first keeps repeated visits from stacking duplicate items.
			list.removeAllViews();
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONArray doInBackground(Void... params)
		{
			JSONArray data = null;

			try
			{
				// Any exception is swallowed and leaves data null, which onPostExecute turns into
				// the error toast.
				data = new DicaRequest().executeArray();

			} catch (Exception e)
			{
			}

			return data;
		}

		@Override
		protected void onPostExecute(JSONArray data)
		{
			super.onPostExecute(data);

			if (data != null)
			{
				try
				{
					// If one object fails to parse, the items added before it stay in the list
					// next to the toast.
					for (int x = 0; x < data.length(); x++)
						list.addView(new DicaView(innerContext, new Dica(data.getJSONObject(x))));
				} catch (Exception e)
				{
					showError();
				}
			} else
				showError();
			
			warning.setVisibility((data != null && data.length() > 0 ? View.GONE : View.VISIBLE ));
			pbar.setVisibility(View.GONE);
		}

		private void showError()
		{
			Toast.makeText(MainActivity.getInstance(), "Dicas indisponíveis neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
