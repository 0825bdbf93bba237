/*
 * Inflates a ranking row with the position, the name and the balance.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;

/**
 * One ranking row. The signed-in user's own row gets a highlight background.
 */
public class RankingView extends LinearLayout {

    public RankingView(Context context, int posicao, String nome, String saldo, boolean eu) {
        super(context);
        // The position gets an ordinal sign, e.g. 3 becomes 3º; name and balance are shown as
        // given.
        LayoutInflater.from(context).inflate(R.layout.view_d_ranking, this);

        ((TextView) findViewById(R.id.v_ranking_posicao)).setText(posicao + "º");
        ((TextView) findViewById(R.id.v_ranking_nome)).setText(nome);
        ((TextView) findViewById(R.id.v_ranking_saldo)).setText(saldo);
        // Only the highlighted row gets a background color; the others keep what the layout gives
        // them.
        if (eu)
            setBackgroundColor(getResources().getColor(R.color.v_ranking_eu));
    }
}
