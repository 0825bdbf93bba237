/*
 * Shows a fixed web page in a WebView with a transparent background, loaded once when the view is
 * constructed.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.webkit.WebView;

import br.com.cyrorel.triunfoconcepa.R;

public class MeioAmbienteScreenView extends ScreenScreenView
{

	private final WebView webView = (WebView) this.findViewById(R.id.v_s_ambiente_webview);

	public MeioAmbienteScreenView(Context context)
	{
		super(context, R.layout.view_screen_meio_ambiente);

		webView.loadUrl("https://www.highway-operator.example/MeioAmbienteMobile.html");
		// 0x00000000 is fully transparent ARGB, so the layout behind the WebView shows through the
		// page.
		webView.setBackgroundColor(0x00000000);
	}

	@Override
	public int getBackgroundImage()
	{
		return R.drawable.ico_ambiente;
	}

	@Override
	public String getName()
	{
		return "MeioAmbiente";
	}

}
