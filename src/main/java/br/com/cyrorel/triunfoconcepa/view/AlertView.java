/*
 * Builds one row for an Alert: an icon and a title colour chosen by whether the item is an alert
 * or a notice, and the alert's timestamp as the description text. A link icon appears only when
 * the alert carries a URL. Tapping it hands the URL to the system through the shared MainActivity
 * instance. Rows are built only in code, since the XML constructor throws.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Alert;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlertView extends LinearLayout {

	private TextView title;
	private TextView desc;
	private Alert alert;
	private ImageView img;
	private ImageView link;

	/**
	 * Rejects XML inflation, because the row cannot be built without an Alert to read from.
	 */
	public AlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}

	public AlertView(Context context, Alert alert, int color, boolean textcolor) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_alert, this);

		this.alert = alert;
		img 	= (ImageView)findViewById(R.id.v_alert_img);
		title	= (TextView)findViewById(R.id.v_alert_title);
		desc 	= (TextView)findViewById(R.id.v_alert_desc);
		link	= (ImageView)findViewById(R.id.v_alert_link);

		// The text "null" in any letter case is treated the same as a missing URL, so the link
		// icon is shown only for a real address.
		if(alert.getUrl() != null && !alert.getUrl().equalsIgnoreCase("null")) {
			link.setVisibility(VISIBLE);
			link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					open(alert.getUrl());
				}
			});

		} else {
			link.setVisibility(GONE);
		}

		img.setImageDrawable(getResources().getDrawable((alert.isAlert()) ? R.drawable.img_alerta : R.drawable.img_aviso));
		// When textcolor is false, alerts and notices share the default text colour, and only the
		// icon tells them apart.
		if(textcolor) {
			title.setTextColor(getResources().getColor((alert.isAlert()) ? R.color.amarelo_alerta : R.color.cinza_aviso));
		} else {
			title.setTextColor(getResources().getColor(R.color.textColor));
		}

		// color is a colour resource id, not a colour value, so it is resolved through
		// getResources.
		desc.setTextColor(getResources().getColor(color));

		title.setText(alert.getTitle());

		Calendar 			time 	= Calendar.getInstance();
		time.setTime(alert.getDate());
		// The pattern gives a two-digit day and month, a four-digit year and a 24-hour clock, with
		// Locale.US keeping the digits Western.
		SimpleDateFormat 	sdf 	= new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

		desc.setText(sdf.format(time.getTime()));

	}

	public Alert getAlert() {
		return this.alert;
	}

	private void open(String url) {

		// ACTION_VIEW with the parsed URI lets the system choose the app that opens it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MainActivity.getInstance().startActivity(browserIntent);
	}
}
