/*
 * Shows an Icamento's current and previous dates as the text the model already provides, without
 * parsing or formatting them. The values are set once in the constructor.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Icamento;

public class IcamentoView extends LinearLayout {

	private TextView data;
	private TextView dataAnterior;
	
	@SuppressLint("SimpleDateFormat")
	public IcamentoView(Context context, final Icamento ic) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_icamento, this);
		
		this.data 		= (TextView)findViewById(R.id.v_icamento_data);
		this.dataAnterior = (TextView)findViewById(R.id.v_icamento_data_anterior);
				
		// Shown exactly as returned, so any formatting must already be done in Icamento.
		data.setText(ic.getData());
		dataAnterior.setText(ic.getDataAnterior());
	}
	
	/**
	 * Rejects XML inflation, because the view needs an Icamento to show.
	 */
	public IcamentoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}

}
