/*
 * Shows a Dica's title and description in two text fields, filled once in the constructor. The
 * view keeps no reference to the Dica, so it does not change later.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Dica;

public class DicaView extends LinearLayout {

	private TextView titulo;
	private TextView descricao;

	
	@SuppressLint("SimpleDateFormat")
	public DicaView(Context context, final Dica d) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_dica, this);

		this.titulo 	= (TextView)findViewById(R.id.v_dica_titulo);
		this.descricao 	= (TextView)findViewById(R.id.v_dica_desc);
		
		
		titulo.setText(d.getTitulo());
		descricao.setText(d.getDescricao());
		
	}

	/**
	 * Rejects XML inflation, because the view has no content without a Dica.
	 */
	public DicaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}



}
