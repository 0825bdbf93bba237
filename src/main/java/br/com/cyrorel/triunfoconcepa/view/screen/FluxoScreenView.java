/*
 * Builds rows of FluxoPairView from the Trecho list held by TrechoService, and rebuilds them each
 * time the visibility listener is called. Neighbouring Trecho entries with the same getSentido
 * value become one pair row under a "Capital - Litoral" header. A change of sentido inserts a
 * "Litoral - Capital" header. Tapping a row hands a message and title back through OnClickFluxo,
 * and they are shown in an alert with an OK button.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.interfaces.OnClickFluxo;
import br.com.cyrorel.triunfoconcepa.services.TrechoService;
import br.com.cyrorel.triunfoconcepa.view.FluxoPairView;

import java.util.ArrayList;

public class FluxoScreenView extends ScreenScreenView
{
	/** Layout com os items da lista */
	private LinearLayout list;
	/** Mostrar informação da data que foi atualizado */
	private TextView atualizadoEm;

	/** Contexto externo */
	private Context context;

	public FluxoScreenView(Context ctx)
	{
		super(ctx, R.layout.view_screen_fluxo);

		context = ctx;

		list = (LinearLayout) findViewById(R.id.v_s_fluxos_list);
		atualizadoEm = (TextView) findViewById(R.id.v_s_fluxos_atualizado);

		setListener(new VisibleListener()
		{
			@Override
			public boolean nowVisible()
			{

				list.removeAllViews();

				ArrayList<Trecho> trechos = TrechoService.getInstance()
						.getListaDeTrechos();

				boolean ok;

				if (trechos != null && !trechos.isEmpty())
				{
					TextView title = new TextView(context);
					title.setText("Capital - Litoral");
					list.addView(title);
					title.setGravity(Gravity.CENTER);
					// This works only because addView ran first: a view built in code has no
					// layout params until a parent gives it defaults, so reversing the order would
					// throw a NullPointerException.
					title.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					title.setPadding(0, 5, 0, 5);
					title.requestLayout();

					// The bound stops at size() - 1 so that i + 1 is always a valid index, and a
					// one-item list gets only the header. With sentidos A, A, B, B: i = 0 pairs
					// items 0 and 1, i = 1 adds the second header, and i = 2 pairs items 2 and 3.
					for (int i = 0; i < trechos.size() - 1; i++)
					{
						if (trechos.get(i).getSentido() == trechos.get(i + 1)
								.getSentido())
						{

							FluxoPairView fluxoPairView = new FluxoPairView(
									context, trechos.get(i), trechos.get(i + 1));
							fluxoPairView.setOnClickFluxo(new OnClickFluxo()
							{

								@Override
								public void result(String message, String title)
								{
									// The null listener on OK still closes the dialog, since alert
									// buttons dismiss it by default.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getContext()).setMessage(message)
											.setTitle(title)
											.setPositiveButton("OK", null);
									dialog = builder.create();

									dialog.show();

								}
							});

							list.addView(fluxoPairView);
						} else
						{
							title = new TextView(context);
							title.setText("Litoral - Capital");
							list.addView(title);
							title.setGravity(Gravity.CENTER);
							title.getLayoutParams().width = LayoutParams.MATCH_PARENT;
							title.setPadding(0, 5, 0, 5);
							title.requestLayout();
						}
					}

					// The first item's date stands for the whole list.
					atualizadoEm.setText(getResources().getString(
							R.string.isul_string_trecho_atualizacao, trechos
									.get(0).getDataEx()));

					ok = true;
				} else
				{
					Toast.makeText(context,
							"Fluxos indisponíveis neste momento.\nTente novamente mais tarde.",
							Toast.LENGTH_SHORT).show();
					ok = false;
				}

				// Returns false only when the service gave no list or an empty one; in that case
				// the toast has already been shown.
				return ok;
			}
		});
	}

	@Override
	public int getBackgroundImage()
	{
		return R.drawable.ico_fluxos;
	}

	@Override
	public String getName()
	{
		return "Fluxos";
	}
}
