/*
 * Inflates a toll price row with its category, sub-category and value.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Tarifa;

import java.util.Locale;

/**
 * One price row: category, sub-category and the value in reais.
 */
public class TarifaView extends LinearLayout {

    public TarifaView(Context context, Tarifa tarifa) {
        super(context);
        // The value is formatted in the Brazilian locale with two decimals whatever the device
        // locale, e.g. 7.5 becomes R$ 7,50.
        LayoutInflater.from(context).inflate(R.layout.view_d_tarifa, this);

        ((TextView) findViewById(R.id.v_tarifa_categoria)).setText(tarifa.getCategoria());
        ((TextView) findViewById(R.id.v_tarifa_subcategoria)).setText(tarifa.getSubcategoria());
        ((TextView) findViewById(R.id.v_tarifa_valor)).setText(String.format(new Locale("pt", "BR"), "R$ %.2f", tarifa.getValor()));
    }
}
