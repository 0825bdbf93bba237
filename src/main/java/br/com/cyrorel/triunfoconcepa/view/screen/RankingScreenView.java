/*
 * Each time the screen becomes visible, it fetches the ranking as a JSON array and adds one
 * RankingView per entry with its Posicao, PerfilNome and Saldo. The row of the logged-in user is
 * flagged by matching PerfilID against the current user's id. Any exception, such as a failed
 * request or a missing key, makes nowVisible return false. Rows added before the failure remain.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.widget.LinearLayout;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.RankingRequest;
import br.com.cyrorel.triunfoconcepa.view.RankingView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingScreenView extends ScreenScreenView {
	private LinearLayout content;

	public RankingScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_ranking);
		content = (LinearLayout) findViewById(R.id.v_s_ranking_content);
		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				boolean retval = true;
				content.removeAllViews();
				try {
					JSONArray data = new RankingRequest().executeArray();
					content.removeAllViews();
					for (int x = 0; x < data.length(); x++) {
						JSONObject info = data.getJSONObject(x);
						// The flag stays false when nobody is logged in.
						boolean eu = false;
						if (LoginService.getInstance().isLoggedIn()) {
							if (LoginService.getInstance().getCurrentUser()
									.getId() == info.getInt("PerfilID")) {
								eu = true;
							} else {
								eu = false;
							}
						}

						content.addView(new RankingView(getContext(), info
								.getInt("Posicao"), info.getString("PerfilNome"), info.getString("Saldo"), eu));
					}
				} catch (Exception e) {
					retval = false;
				}
				return retval;
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_ranking;
	}

	@Override
	public String getName() {
		return "Ranking";
	}

}
