/*
 * Inflates a roadworks row from an Alert, showing its title and its date.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Alert;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One roadworks row: the message and its date.
 */
public class ObraView extends LinearLayout {

    public ObraView(Context context, Alert obra) {
        super(context);
        // The date uses day/month/year and 24-hour time with Locale.US, in the device's default
        // time zone, since none is set on the formatter.
        LayoutInflater.from(context).inflate(R.layout.view_d_obra, this);

        ((TextView) findViewById(R.id.v_obra_title)).setText(obra.getTitle());
        ((TextView) findViewById(R.id.v_obra_data)).setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(obra.getDate()));
    }
}
