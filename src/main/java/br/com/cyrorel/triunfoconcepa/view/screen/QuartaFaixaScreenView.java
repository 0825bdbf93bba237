/*
 * Shows a remote mobile page in a JavaScript-enabled WebView and reloads it each time the screen
 * becomes visible. Link navigations inside the page are not loaded in place. A confirmation dialog
 * opens instead, and confirming hands the URL to an ACTION_VIEW intent started through
 * MainActivity. The dialog is kept in the inherited dialog field so that finishDialog can dismiss
 * it.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;

@SuppressLint("SetJavaScriptEnabled")
public class QuartaFaixaScreenView extends ScreenScreenView {

	private static final String site_url = "https://www.rodovia-app.example//QuartaFaixa/mobile.aspx";

	private final WebView webView;

	public QuartaFaixaScreenView(Context context) {
		super(context, R.layout.view_screen_4ta_faixa);
		webView = (WebView) findViewById(R.id.v_s_4ta_faixa_webview);
		webView.loadUrl(site_url);
		// A colour of 0 is fully transparent, so the screen's own background shows through the
		// page.
		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {

				String title = getResources().getString(
						R.string.isul_string_open_in_browser);
				String message = url;
				if (url.contains("tel://")) {
					title = "Ligar para";
					message = PhoneNumberUtils.formatNumber(url
							.substring(url.lastIndexOf("/") + 1));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());

				builder.setTitle(title)
						.setMessage(message)
						.setPositiveButton(
								"Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The activity is started from the MainActivity singleton,
										// not the view's context, for any scheme the page links
										// to.
										Intent browserIntent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(url));

										MainActivity.getInstance()
												.startActivity(browserIntent);
									}
								})
						.setNegativeButton(
								R.string.isul_string_cancelar,
								new DialogInterface.OnClickListener() {
									// Cancel has no action of its own; the dialog simply closes.
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				dialog = builder.create();
				dialog.show();

				// Returning true tells the WebView not to load the URL itself.
				return true;
			}
		});
		webView.setClickable(true);

		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				webView.loadUrl(site_url);
				return true;
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return 0;
	}

	@Override
	public String getName() {
		return "4aFaixa";
	}

}
