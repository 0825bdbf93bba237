/*
 * Draws one section's traffic as a circular gauge whose maximum is the section's capacity, with a
 * trend arrow and a vehicle count. The count is animated: a background thread runs a
 * ProgressAnimator that steps from 0 up to the target and posts an Updater to the UI thread for
 * each step. That Updater sets the text and the gauge progress. setValue stops any earlier
 * animation before starting a new one, and reset reloads the section from TrechoService and
 * animates again.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.services.TrechoService;

import com.devadvance.circularseekbar.CircularSeekBar;

public class FluxoUnicoView extends LinearLayout {

	private static final int 	green 	= Color.parseColor("#A3D900");
	private static final int 	red 	= Color.parseColor("#C80000");
	private static final int 	orange 	= Color.parseColor("#FB7633");

	private CircularSeekBar 	bar;
	private TextView 			value;
	/**
	 * The running animation. It is kept so a new value can stop it.
	 */
	private ProgressAnimator 	animator;
	private Trecho 				trecho;
	private TextView 			vpm;
	private ImageView 			trendArrow;
	private Thread 				thread;

	public FluxoUnicoView(Context pcontext, Trecho trecho, boolean color) {
		super(pcontext);

		LayoutInflater.from(pcontext).inflate(R.layout.view_d_fluxo_unico, this);

		this.trecho = trecho;

		bar 	= (CircularSeekBar)findViewById(R.id.v_fluxo_unico_progress);
		trendArrow 		= (ImageView)findViewById(R.id.v_fluxo_unico_up);
		value 	= (TextView)findViewById(R.id.v_fluxo_unico_val);
		vpm 	= (TextView)findViewById(R.id.v_fluxo_unico_vpm);

		if(color) {
			int colorId = ContextCompat.getColor(pcontext, R.color.textFluxoMain);
			value.setTextColor(colorId);
			vpm.setTextColor(colorId);
		}

		// Any positive trend shows the up arrow and any negative one the down arrow. reset, by
		// contrast, reacts only to exactly 1 and -1.
		if(trecho.getTendencia() > 0) {
			trendArrow.setVisibility(VISIBLE);
			trendArrow.setImageDrawable(getResources().getDrawable(R.drawable.img_fluxo_sobe));
		} else if(trecho.getTendencia() < 0) {
			trendArrow.setVisibility(VISIBLE);
			trendArrow.setImageDrawable(getResources().getDrawable(R.drawable.img_fluxo_desce));
		} else {
			trendArrow.setVisibility(INVISIBLE);
		}

		// The gauge only displays data and ignores touches.
		bar.setTouchDisabled(true);

		bar.setCircleColor(ContextCompat.getColor(getContext(), R.color.textDia));		
		bar.setMax(trecho.getCapacidade());

		setValue(trecho.getVeiculos());

	}

	/**
	 * A negative count shows "N/D" with no animation. The gauge keeps whatever progress it had.
	 */
	private void setValue(final int val) {

		if(animator != null)
			animator.kill();
		if(thread != null)
			thread.interrupt();

		if(val < 0) {
			value.setText("N/D");
		} else {
			animator 		= new ProgressAnimator(val);
			thread 	= new Thread(animator);
			thread.start();
		}
	}

	public void reset() {
		// Treats the id as a 1-based position in the service's list, so the section with id 3 is
		// read from index 2.
		trecho = TrechoService.getInstance().getListaDeTrechos().get(trecho.getId() - 1);
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// A trend other than -1, 0 or 1 leaves the arrow as it was.
				switch(trecho.getTendencia()) {
				case -1: {
					trendArrow.setVisibility(VISIBLE);
					trendArrow.setImageDrawable(getResources().getDrawable(R.drawable.img_fluxo_desce));
				} break;
				case 0: {
					trendArrow.setVisibility(INVISIBLE);
				} break;
				case 1: {
					trendArrow.setVisibility(VISIBLE);
					trendArrow.setImageDrawable(getResources().getDrawable(R.drawable.img_fluxo_sobe));
				} break;
				}
			}
		});
		setValue(trecho.getVeiculos());
	}

	public FluxoUnicoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}

	private class ProgressAnimator implements Runnable {

		private final int finalValue;
		private boolean alive;

		public ProgressAnimator(int val) {
			this.finalValue = val;
			this.alive 		= true;
		}

		/**
		 * The loop checks this flag before each step, so it stops after at most one more update.
		 */
		public void kill() {
			this.alive = false;
		}

		@Override
		public void run() {
			
			// Makes one step per vehicle with 50 ms between steps: a target of 120 runs 121
			// updates, about 6 seconds.
			for(int index = 0; index <= finalValue && alive; index++) {
				MainActivity.getInstance().runOnUiThread(new Updater(index));
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// interruption is ignored; the loop stops through kill()
				}
			}
		}
	}

	private class Updater implements Runnable {

		private final int val;

		public Updater(int val) {
			this.val = val;
		}

		@Override
		public void run() {
			// Pads to at least two digits, so 7 shows as "07" and 120 as "120".
			String nval = String.format("%02d", val);
			value.setText(nval);
			setProgress(val);
		}

	}

	/**
	 * The colour comes from the section's final count, not from the animated step, so it stays the
	 * same during the whole animation.
	 */
	private void setProgress(int progress) {
		// Primeiro pega a porcentagem
		int val = (int)Math.round((trecho.getVeiculos() / Double.valueOf(trecho.getCapacidade())) * 100);
		// Em seguida seta as cores com base na porcentagem do fluxo
		int progressColor = (val < 33) ? 
				green :
				(val < 66) ? 
						orange :
						red;

		int prog = progress;
		// Clamped so a count above capacity fills the gauge without going past its maximum.
		if(prog > trecho.getCapacidade())
			prog = trecho.getCapacidade();

		// Seta o valor de progresso
		bar.setProgress(prog);
		bar.setCircleProgressColor(progressColor);
	}

}
