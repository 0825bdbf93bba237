/*
 * Inflates a survey row showing the name and validity period in the given color, and opens the
 * survey in WebViewActivity when the row is tapped.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.WebViewActivity;
import br.com.cyrorel.triunfoconcepa.data.Pesquisa;
import br.com.cyrorel.triunfoconcepa.view.screen.PesquisaScreenView;

/**
 * One survey row. A tap opens the survey page; MainActivity.onActivityResult handles the answer.
 */
public class PesquisaView extends LinearLayout {

    public PesquisaView(Context context, final Pesquisa pesquisa, int color) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_pesquisa, this);

        TextView nome = (TextView) findViewById(R.id.v_pesquisa_nome);
        TextView data = (TextView) findViewById(R.id.v_pesquisa_data);
        nome.setText(pesquisa.getNome());
        // v_pesquisa_periodo is a format string that receives the creation date and then the
        // visible-until date.
        data.setText(getResources().getString(R.string.v_pesquisa_periodo, pesquisa.getCriadaem(), pesquisa.getVisivelAte()));
        // color is a color resource id resolved through getResources, not a color value.
        nome.setTextColor(getResources().getColor(color));
        data.setTextColor(getResources().getColor(color));

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), WebViewActivity.class);
                // The extra carries the ordinal of TIPO_URL.PESQUISA, so reordering that enum
                // changes what WebViewActivity receives.
                i.putExtra("tipo", WebViewActivity.TIPO_URL.PESQUISA.ordinal());
                i.putExtra(WebViewActivity.ID_TAG, pesquisa.getId());
                // Started from MainActivity's static instance, not this view's context, with
                // PesquisaScreenView.RequestID as request code, so the result goes to
                // MainActivity.
                MainActivity.getInstance().startActivityForResult(i, PesquisaScreenView.RequestID);
            }
        });
    }
}
