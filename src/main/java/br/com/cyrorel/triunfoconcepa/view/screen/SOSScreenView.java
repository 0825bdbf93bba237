/*
 * Guards an emergency web page behind five requirements, each re-checked whenever the screen
 * becomes visible: an active network, a logged-in user, a known location, a speed of at most 20
 * km/h, and a current KM whose simple distance is at most 950. Each requirement adds an on or off
 * icon plus a text line to an HTML checklist. If any requirement fails, the bundled sos.html asset
 * is shown with the checklist put in place of #lista#. Otherwise, the remote SOS page is loaded
 * through APIEngine. The WebViewClient shows a progress bar during loads and returns to the menu
 * view if an error page is reached.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.KM;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.LocationReportingService;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("SetJavaScriptEnabled")
public class SOSScreenView extends ScreenScreenView {
	private WebView webView;
	private ProgressBar progress;

	public SOSScreenView(Context context) {
		super(context, R.layout.view_screen_sos);
		webView = (WebView) findViewById(R.id.v_s_sos_webview);
		progress = (ProgressBar) findViewById(R.id.v_s_sos_progress);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(GONE);
				// The URL is lowercased first, so errorpage.aspx matches in any letter case.
				if (url.toLowerCase().indexOf("errorpage.aspx") > 0) {
					// it is an error!
					Toast.makeText(
							SOSScreenView.this.getContext(),
							"Ocorreu um erro inesperado, o administrador do sistema já foi informado. Tente novamente mais tarde ou entre em contato via telefone, 0800 555 0100.",
							Toast.LENGTH_LONG).show();
					// This leaves the SOS screen for the main activity's menu view after the
					// toast.
					MainActivity.getInstance().gotoView(
							MainActivity.getInstance().menuView);
				}
				super.onPageFinished(view, url);
			}
		});
		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				// any unmet requirement blocks the SOS page and shows the checklist instead
				boolean ok = true;
				boolean allowed;
				// Every requirement is appended whether it passes or not. Each line gets
				// ico_sos_on or ico_sos_off, so the page shows the full checklist.
				StringBuffer retval = new StringBuffer();
				ConnectivityManager cm = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// With no network at all, getActiveNetworkInfo returns null; the short-circuit
				// avoids calling a method on it.
				allowed = cm.getActiveNetworkInfo() != null
						&& cm.getActiveNetworkInfo()
								.isConnectedOrConnecting();
				if (!allowed) {
					ok = false;
				}
				retval.append("<img src='./sos/ico_sos_" + (allowed ? "on" : "off") + ".png' class='on-off' />");
				retval.append("Você necessita estar conectado à internet;<br />");

				allowed = LoginService.getInstance().isLoggedIn();
				if (!allowed) {
					ok = false;
				}
				retval.append("<img src='./sos/ico_sos_" + (allowed ? "on" : "off") + ".png' class='on-off' />");
				retval.append("Estar cadastrado no aplicativo;<br />");
				
				Location loc = LocationReportingService.getInstance().getLocation();
				allowed = loc != null;
				if (!allowed) {
					ok = false;
				}
				retval.append("<img src='./sos/ico_sos_" + (allowed ? "on" : "off") + ".png' class='on-off' />");
				retval.append("Seu GPS necessita estar habilitado;<br />");
				
				
				// getSpeed is in metres per second, and × 3.6 converts it to km/h. For example, 6
				// m/s becomes 21.6 km/h, which fails; exactly 20 passes. With no location, speed
				// stays 0, so only the GPS item fails.
				double speed = 0.0d;

				if (LocationReportingService.getInstance().getLocation() != null) {
					speed = LocationReportingService.getInstance().getLocation()
							.getSpeed() * 3.6d;
				}
				allowed = !(speed > 20.0d);
				if (!allowed) {
					ok = false;
				}
				retval.append("<img src='./sos/ico_sos_" + (allowed ? "on" : "off") + ".png' class='on-off' />");
				retval.append("O veículo não pode estar em movimento;<br />");
				
				KM currentKm = LocationCalculatingService.getInstance()
						.getCurrentKM();

				// A null KM fails, a distance above 950 fails, and exactly 950 passes.
				allowed = currentKm != null
						&& !(currentKm.getSimpleDistance() > 950.0f);
				if (!allowed) {
					ok = false;
				}
				retval.append("<img src='./sos/ico_sos_" + (allowed ? "on" : "off") + ".png' class='on-off' />");
				retval.append("Estar nos trechos da concessão.<br />");
						
				boolean success = true;
				try {
					if (!ok) {

						String html = getSOSHTML();
						html = html.replace("#lista#", retval.toString());
						// The asset base URL lets the checklist's relative ./sos/ image paths
						// resolve from the app's assets.
						webView.loadDataWithBaseURL("file:///android_asset/",
								html, "text/html", "UTF-8", null);

					} else {
						String url = "https://www.rodovia-app.example/sos/Default.aspx?os=Android";
						url = APIEngine.getInstance().getExternalFunctionAddress(
								url);
						webView.loadUrl(url);
					}

				} catch (Exception e) {
					e.printStackTrace();
					success = false;

				}
				// The result is false only when loading throws. A failed checklist still counts as
				// success because the checklist page itself was shown.
				return success;
			}
		});
	}

	/**
	 * Reads the sos.html asset as UTF-8 line by line. readLine drops the line breaks, so the lines
	 * are joined with no separator between them. On an IOException, the error message text is
	 * returned in place of the template. That text has no #lista# marker, so the checklist is not
	 * inserted.
	 */
	public String getSOSHTML() {
		StringBuilder retval = new StringBuilder();
		BufferedReader in = null;
		try {
			InputStream is = getContext().getAssets().open("sos.html");

			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s;
			while ((s = in.readLine()) != null) {
				retval.append(s);
			}
			in.close();
		} catch (IOException e) {
			retval = new StringBuilder();
			retval.append("Ocorreu um erro inesperado, o administrador do sistema já foi informado. Tente novamente mais tarde ou entre em contato via telefone, 0800 555 0100.");
		}
		return retval.toString();
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_sos;
	}

	@Override
	public String getName() {
		return "SOS";
	}

}
