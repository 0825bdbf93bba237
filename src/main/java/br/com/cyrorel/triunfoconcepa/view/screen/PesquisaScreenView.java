/*
 * Each time the screen becomes visible, it rebuilds its content list with one PesquisaView per
 * item from PesquisaService and shows a warning text when the list ends up empty. It reports
 * success through the base class's nowVisible. Any exception prints its stack trace, shows a short
 * toast and returns false.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Pesquisa;
import br.com.cyrorel.triunfoconcepa.services.PesquisaService;
import br.com.cyrorel.triunfoconcepa.view.PesquisaView;

public class PesquisaScreenView extends ScreenScreenView {
	public static final int RequestID = 546666;
	public static final int Abortado = 2;
	public static final int Concluido = 1;

	private LinearLayout content;
	private TextView warning;

	public PesquisaScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_pesquisa);
		warning = (TextView) findViewById(R.id.v_s_pesquisa_no_pesquisa);
		content = (LinearLayout) findViewById(R.id.v_s_pesquisa_content);
		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				boolean retval = false;
				// Clearing first keeps repeated visibility from stacking duplicate rows.
				content.removeAllViews();
				try {
					for (Pesquisa pes : PesquisaService.getInstance()
							.getPesquisaList()) {
						PesquisaView pv = new PesquisaView(getContext(), pes,
								R.color.black);
						content.addView(pv);
					}

					// The warning depends on the child count, so an empty service list shows it
					// and hides nothing else.
					if (content.getChildCount() == 0) {
						warning.setVisibility(VISIBLE);
					} else {
						warning.setVisibility(GONE);
					}

					retval = true;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(),
							"Pesquisa não está disponível no momento.",
							Toast.LENGTH_SHORT).show();
				}
				return retval;
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_pesquisa;
	}

	@Override
	public String getName() {
		return "Pesquisa";
	}

}
