/*
 * Shows one MobCash statement line with its date, amount and description, all taken as
 * preformatted strings from the ExtratoItem. A positive amount turns the amount text green, while
 * zero or negative amounts keep the layout's colour.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.mobcash.ExtratoItem;

public class MobCashHistoricoView extends LinearLayout {

	public MobCashHistoricoView(Context pcontext, ExtratoItem item) {
		super(pcontext);
		LayoutInflater.from(pcontext).inflate(R.layout.view_mobcash_historico, this);
		
		// The check uses the numeric value, while the text shown comes from getValorEx.
		if(item.getValor()>0){
			((TextView)findViewById(R.id.tv_mobcash_valor)).setTextColor(getResources().getColor(R.color.green));
		}
		((TextView)findViewById(R.id.tv_mobcash_data)).setText(item.getAuditDataEx());
		((TextView)findViewById(R.id.tv_mobcash_valor)).setText(item.getValorEx());
		((TextView)findViewById(R.id.tv_mobcash_descricao)).setText(item.getDescricao());
	}
}
