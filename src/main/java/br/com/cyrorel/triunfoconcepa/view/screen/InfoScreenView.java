/*
 * Shows the about screen: the app's version name and two logos that each open a web page. Clicking
 * a logo first sends an analytics event in the "Sobre" category, labelled by which logo was
 * tapped. It then starts a browser view intent through the MainActivity instance.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;

import com.google.android.gms.analytics.HitBuilders;

public class InfoScreenView extends ScreenScreenView
{

	/**
	 * Field initializers run right after super(...) returns and before the constructor body, so
	 * these lookups rely on the layout passed to super already being in place.
	 */
	private final ImageView triunfo = (ImageView) findViewById(R.id.v_s_info_logo_concepa);
	private final ImageView isul = (ImageView) findViewById(R.id.v_s_info_logo_isul);
	private final TextView version = (TextView) findViewById(R.id.v_s_info_version);

	public InfoScreenView(Context context)
	{
		super(context, R.layout.view_screen_info);

		PackageInfo pInfo = null;
		try
		{
			// If the package lookup fails, the stack trace is printed and the version text keeps
			// whatever the layout set.
			pInfo = MainActivity.getInstance().getPackageManager().getPackageInfo(MainActivity.getInstance().getPackageName(), 0);
			version.setText("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		triunfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ISulAnalyticsTracker.sendEvent(
						MainActivity.getInstance(),
						new HitBuilders.EventBuilder().setCategory("Sobre")
								.setAction("Link").setLabel("Operadora")
								.setValue(0));
				open("http://www.highway-operator.example/?utm_source=App&utm_medium=Android&utm_campaign=App");
			}
		});

		isul.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ISulAnalyticsTracker.sendEvent(
						MainActivity.getInstance(),
						new HitBuilders.EventBuilder().setCategory("Sobre")
								.setAction("Link").setLabel("Desenvolvedora")
								.setValue(0));
				open("http://www.app-developer.example/?utm_source=App&utm_medium=Android&utm_campaign=App");
			}
		});
	}

	private void open(String url)
	{
		// ACTION_VIEW on an http URI goes to whichever browser the system resolves. If none is
		// installed, startActivity throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MainActivity.getInstance().startActivity(browserIntent);
	}

	@Override
	public int getBackgroundImage()
	{
		return R.drawable.ico_info;
	}

	@Override
	public String getName()
	{
		return "Sobre";
	}

}
