/*
 * Shows two road sections side by side. Each side gets a FluxoUnicoView gauge, a name, and a
 * weather icon. The travel time and average speed are read from the left section only. A tap on
 * either side's name or icon builds a weather summary for that section and passes it, with the
 * section name, to the OnClickFluxo callback if one is set. refresh resets both gauges, which
 * reload their data from TrechoService.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.interfaces.OnClickFluxo;

public class FluxoPairView extends LinearLayout {

	private final Trecho tleft;
	private final Trecho tright;
	private final TextView cidadeLeft;
	private final TextView cidadeRight;
	private final TextView tempo;
	private final TextView velocidade;
	private final ImageView tempoLeft;
	private final ImageView tempoRight;
	private final LinearLayout left;
	private final LinearLayout right;
	private final FluxoUnicoView leftGauge;
	private final FluxoUnicoView rightGauge;
	private OnClickFluxo onClickFluxo;
	private Context context;

	public FluxoPairView(Context context, Trecho tleft, Trecho tright) {
		// Defaults to the uncoloured style.
		this(context, tleft, tright, false);
	  }

	public FluxoPairView(Context context, final Trecho ptleft, final Trecho ptright, boolean color) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_d_fluxo_pair, this);

		this.tleft 			= ptleft;
		this.tright 		= ptright;
		this.cidadeLeft 	= (TextView)findViewById(R.id.v_fluxo_left_cidade);
		this.cidadeRight 	= (TextView)findViewById(R.id.v_fluxo_right_cidade);
		this.tempo	 		= (TextView)findViewById(R.id.v_fluxo_tempo);
		this.velocidade 	= (TextView)findViewById(R.id.v_fluxo_velocidade_media);
		this.tempoLeft 		= (ImageView)findViewById(R.id.v_fluxo_left_tempo);
		this.tempoRight 	= (ImageView)findViewById(R.id.v_fluxo_right_tempo);
		this.left		 	= (LinearLayout)findViewById(R.id.v_fluxo_left);
		this.right		 	= (LinearLayout)findViewById(R.id.v_fluxo_right);

		this.leftGauge = new FluxoUnicoView(context, tleft, color);
		this.rightGauge = new FluxoUnicoView(context, tright, color);

		this.left.addView(leftGauge);
		this.right.addView(rightGauge);

		cidadeLeft.setText(tleft.getNome());
		cidadeRight.setText(tright.getNome());

		// With color set, the texts here and in both gauges use the textFluxoMain colour.
		if(color) {
			int colorId = ContextCompat.getColor(context, R.color.textFluxoMain);
			
			
			cidadeLeft.setTextColor(colorId);
			cidadeRight.setTextColor(colorId);
			tempo.setTextColor(colorId);
			velocidade.setTextColor(colorId);
		}

		// At zero or below, the layout's own text stays in the speed field.
		if(tleft.getVelocidadeMedia() > 0) {
			velocidade.setText(String.format("%d km/h", tleft.getVelocidadeMedia()));
		}
		
		String val = tleft.getTempoviagem();
		// A null travel time, or the text "null", leaves the field unchanged. Otherwise " MIN" is
		// appended, so "12" shows as "12 MIN".
		if(val!=null && !val.equalsIgnoreCase("null")){
			tempo.setText(tleft.getTempoviagem().concat(" MIN"));
		}

		tempoLeft.setImageDrawable(context.getResources().getDrawable(tleft.getIdForIco()));
		tempoRight.setImageDrawable(context.getResources().getDrawable(tright.getIdForIco()));

		OnClickListener ev = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Trecho trecho;

				// Any view other than the left name or left icon counts as the right side. Only
				// these four views get this listener.
				if(v == cidadeLeft || v == tempoLeft) {
					trecho = tleft;
				} else {
					trecho = tright;
				}

				if(onClickFluxo != null){
					
					// Temperature and wind are formatted with one decimal in the device's default
					// locale, so 21.5 may appear as "21,5".
					onClickFluxo.result(getResources().getString(R.string.isul_string_trecho_detalhe_tempo,
									trecho.getCondicaotempodesc(), 
									String.format("%.1f", trecho.getTemperatura()), 
									String.format("%.1f", trecho.getVento()),
									trecho.getDataTempoEx()),
									trecho.getNome());
				}
			}
		};

		cidadeLeft.setOnClickListener(ev);
		cidadeRight.setOnClickListener(ev);
		tempoLeft.setOnClickListener(ev);
		tempoRight.setOnClickListener(ev);
	}

	/**
	 * Can be set after construction, because the click handler reads the field when the click
	 * happens.
	 */
	public void setOnClickFluxo(OnClickFluxo onClickFluxo) {
		this.onClickFluxo = onClickFluxo;
	}
	public void refresh() {
		leftGauge.reset();
		rightGauge.reset();
	}

}
