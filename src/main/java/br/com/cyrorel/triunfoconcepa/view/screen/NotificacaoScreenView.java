/*
 * Shows the notification settings: one global on/off checkbox backed by NotificationService, and a
 * list of per-type selector rows loaded from NotificacaoTiposRequest. The row and its label pass
 * taps to the checkbox, and the checkbox listener stores its checked state in the service. Every
 * type row shares the `click` listener, which sends the ids of all active rows as a
 * comma-separated list and restores the rows if the request throws. When the screen becomes
 * visible, and on refresh(), the type list is rebuilt, and rows are added only while a user is
 * logged in.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.NotificationService;
import br.com.cyrorel.triunfoconcepa.services.api.NotificacaoConfigRequest;
import br.com.cyrorel.triunfoconcepa.services.api.NotificacaoTiposRequest;
import br.com.cyrorel.triunfoconcepa.view.NotificacaoSelectorView;

import org.json.JSONArray;

public class NotificacaoScreenView extends ScreenScreenView {
	private Context context;
	private LinearLayout selector;
	private LinearLayout pushList;
	private CheckBox ativarNotificacoes;
	private TextView ativarTexto;
	private OnClickListener click;

	public NotificacaoScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_notificacao);
		selector = (LinearLayout) findViewById(R.id.v_s_notificacao_selector);
		pushList = (LinearLayout) findViewById(R.id.v_s_notificacao_list);
		ativarNotificacoes = (CheckBox) findViewById(R.id.v_s_notificacao_selector_check);
		ativarTexto = (TextView) findViewById(R.id.v_s_notificacao_selector_text);

		context = pcontext;
		// Tapping anywhere on the row acts as a tap on the checkbox, so the single listener below
		// handles every path.
		selector.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ativarNotificacoes.performClick();
			}
		});

		// The checkbox and its label share this listener. A tap on the label calls performClick,
		// which re-enters this listener with v as the checkbox, so only the checkbox path writes
		// to NotificationService.
		OnClickListener onclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == ativarNotificacoes) {
					NotificationService.getInstance().setAtivo(
							ativarNotificacoes.isChecked());
				} else {
					ativarNotificacoes.performClick();
					return;
				}
				// The selected state follows what the service holds after the write, not the raw
				// checkbox value.
				ativarNotificacoes.setSelected(NotificationService
						.getInstance().isAtivo());
			}
		};

		ativarNotificacoes.setOnClickListener(onclick);
		ativarTexto.setOnClickListener(onclick);

		// Every row gets this listener, so it must be assigned before nowVisible or refresh builds
		// any rows.
		click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ativos = "";
				int index;
				// Saved states for restoring rows on failure. For the tapped row the saved value
				// is the inverse of its current value, so a failed request flips only that row
				// back.
				boolean[] original = new boolean[pushList.getChildCount()];
				for (index = 0; index < pushList.getChildCount(); index++) {
					NotificacaoSelectorView nsv = (NotificacaoSelectorView) pushList
							.getChildAt(index);
					original[index] = nsv.isAtivo();
					if (v == nsv) {
						original[index] = !nsv.isAtivo();
					}
					// Builds the id list from the active rows: rows 3 and 7 active give "3,7".
					// With no row active, an empty string is sent.
					if (nsv.isAtivo()) {
						if (ativos.length() != 0)
							ativos = ativos.concat(",");
						ativos = ativos.concat(Integer.toString(nsv.getId()));
					}
				}
				try {
					new NotificacaoConfigRequest(ativos).executeObject();
				} catch (Exception e) {
					Toast.makeText(
							getContext(),
							"Não foi possível alterar suas configurações no momento.\nTente novamente mais tarde.",
							Toast.LENGTH_SHORT).show();
					// Restores every row from the saved array, in the same child order in which
					// the states were read.
					for (index = 0; index < pushList.getChildCount(); index++) {
						NotificacaoSelectorView nsv = (NotificacaoSelectorView) pushList
								.getChildAt(index);
						nsv.setAtivo(original[index]);
					}
					e.printStackTrace();
				}
			}
		};

		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				// Returns false only when loading the types throws. A user who isn't logged in
				// gets an empty list, and the result is still true.
				boolean success = false;
				ativarNotificacoes.setChecked(NotificationService.getInstance()
						.isAtivo());
				try {
					JSONArray pushTipo = new NotificacaoTiposRequest()
							.executeArray();
					NotificacaoSelectorView selectorView = null;
					// Old rows are removed only after the request returns, so a failed fetch
					// leaves the previous list on screen.
					pushList.removeAllViews();
					if (LoginService.getInstance().isLoggedIn())
						for (int index = 0; index < pushTipo.length(); index++) {
							selectorView = new NotificacaoSelectorView(context,
									pushTipo.getJSONObject(index));
							selectorView.setOnClickListener(click);
							pushList.addView(selectorView);
						}
					success = true;

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getContext(),
							"Configuração das Notificações estão indisponíveis no momento.\nTente novamente mais tarde.",
							Toast.LENGTH_SHORT).show();
				}
				return success;
			}

		});
	}

	/**
	 * Rebuilds the list the same way as the visibility listener, but doesn't re-read the global
	 * checkbox and returns no result.
	 */
	public void refresh() {
		try {
			JSONArray pushTipo = new NotificacaoTiposRequest().executeArray();
			NotificacaoSelectorView selectorView = null;
			pushList.removeAllViews();
			if (LoginService.getInstance().isLoggedIn())
				for (int index = 0; index < pushTipo.length(); index++) {
					selectorView = new NotificacaoSelectorView(context,
							pushTipo.getJSONObject(index));
					selectorView.setOnClickListener(click);
					pushList.addView(selectorView);
				}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					getContext(),
					"Configuração das Notificações estão indisponíveis no momento.\nTente novamente mais tarde.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_notificacao;
	}

	@Override
	public String getName() {
		return "Notificação";
	}

}
