/*
 * Shows Icamento items fetched by IcamentosRequest and reloads them each time the visibility
 * listener is called. IcamentosDownloader clears the list and shows the progress bar, runs the
 * request off the UI thread, then adds one IcamentoView per JSON object and hides the bar. A null
 * result or a parse failure shows a toast. An empty array leaves the list blank with no message.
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
import br.com.cyrorel.triunfoconcepa.data.Icamento;
import br.com.cyrorel.triunfoconcepa.services.api.IcamentosRequest;
import br.com.cyrorel.triunfoconcepa.view.IcamentoView;

import org.json.JSONArray;

public class IcamentosScreenView extends ScreenScreenView
{

	private Context innerContext;
	private LinearLayout list;
	private ProgressBar pbar;

	public IcamentosScreenView(Context context)
	{
		super(context, R.layout.view_screen_icamentos);

		innerContext = context;
		list = (LinearLayout) findViewById(R.id.v_s_icamentos_list);
		pbar = (ProgressBar) findViewById(R.id.v_s_icamentos_pbar);

		setListener(new VisibleListener()
		{
			@Override
			public boolean nowVisible()
			{
				// A fresh task is created each time, since an AsyncTask can be executed only once.
				new IcamentosDownloader().execute();

				return true;
			}
		});
	}

	@Override
	public int getBackgroundImage()
	{
		return R.drawable.ico_icamento;
	}

	@Override
	public String getName()
	{
		return "Histórico Içamentos";
	}

	private class IcamentosDownloader extends AsyncTask<Void, IcamentoView, JSONArray>
	{

		@Override
		protected void onPreExecute()
		{
			list.removeAllViews();
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONArray doInBackground(Void... params)
		{
			JSONArray data = null;

			try
			{
				// Any exception is swallowed here and surfaces only as a null result, which leads
				// to the toast.
				data = new IcamentosRequest().executeArray();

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
					// Items parsed before a failing object stay visible alongside the error toast.
					for (int x = 0; x < data.length(); x++)
						list.addView(new IcamentoView(innerContext, new Icamento(data.getJSONObject(x))));

				} catch (Exception e)
				{
					showError();
				}
			} else
				showError();

			pbar.setVisibility(View.GONE);
		}

		private void showError()
		{
			Toast.makeText(MainActivity.getInstance().getApplicationContext(),
					"Histórico de icamentos indisponíveis neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
		}
	}
}
