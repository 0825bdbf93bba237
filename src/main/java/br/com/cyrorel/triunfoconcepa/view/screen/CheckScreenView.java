/*
 * Offers two choices, motorista and passageiro. Tapping motorista starts MapActivity. Tapping
 * passageiro calls disableAsk on MainActivity and then switches to the jumpTo screen. jumpTo must
 * be set, through setJumpTo or the public field, before the passageiro tap, because gotoView
 * receives whatever value it holds at that moment.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.MapActivity;
import br.com.cyrorel.triunfoconcepa.R;

public class CheckScreenView extends ScreenScreenView {

	private ImageView motorista;
	private ImageView passageiro;
	public ScreenScreenView jumpTo;
	
	public ScreenScreenView getJumpTo() {
		return jumpTo;
	}

	public void setJumpTo(ScreenScreenView jumpTo) {
		this.jumpTo = jumpTo;
	}

	public CheckScreenView(Context context) {
		super(context, R.layout.view_screen_check);

		this.motorista = (ImageView) this.findViewById(R.id.v_s_check_motorista);
		this.passageiro = (ImageView) this.findViewById(R.id.v_s_check_passageiro);

		this.motorista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), MapActivity.class));	
			}
		});

		this.passageiro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().disableAsk();
				MainActivity.getInstance().gotoView(jumpTo);
			}
		});

	}

	@Override
	public int getBackgroundImage() {
		// Returns 0 instead of a drawable resource id, unlike the other screens.
		return 0;
	}

	@Override
	public String getName() {
		return "Motorista";
	}
	
}
