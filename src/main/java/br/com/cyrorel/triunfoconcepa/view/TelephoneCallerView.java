/*
 * Inflates a phone row showing the title and the number, prefixed by the area code when there is
 * one, and opens the dialer with that number on tap.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;

/**
 * One phone row. A tap opens the dialer with the number.
 */
public class TelephoneCallerView extends LinearLayout {

    public TelephoneCallerView(Context context, String titulo, String ddd, String numero) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_telephone, this);

        // The ddd may be empty or the text "null"; then only the number is shown and dialled.
        final String telefone = TextUtils.isEmpty(ddd) || ddd.equalsIgnoreCase("null") ? numero : ddd + " " + numero;
        ((TextView) findViewById(R.id.v_telephone_titulo)).setText(titulo);
        ((TextView) findViewById(R.id.v_telephone_numero)).setText(telefone);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces are stripped before building the tel: URI, e.g. ddd 51 and number 3333
                // 4444 give tel:5133334444; ACTION_DIAL only fills in the dialer and places no
                // call.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefone.replace(" ", ""))));
            }
        });
    }
}
