/*
 * Base for API clients that run a two-step session handshake before making calls. initializeAPI
 * starts the handshake when security is on and isReady is false. The first reply supplies the
 * session id, the base token and the seed, which build the ISulRandom. The second step then sends
 * a token for a random interaction number. Both steps run asynchronously through
 * Request.postJSONAsync without cache, so initializeAPI returns before they finish and callers
 * must poll isReady; failures from either step end up in lastException.
 */
package br.com.cyrorel.isullib2.api;

import android.content.Context;
import android.provider.Settings;

import br.com.cyrorel.isullib2.BaseContext;
import br.com.cyrorel.isullib2.util.ISulRandom;
import br.com.cyrorel.lib.util.MD5Util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.HashMap;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI extends BaseContext{

	private String sessionID;
	private Exception lastException;
	private String baseToken;
	private ISulRandom internalRandom;
	private long seed;
	/**
	 * True from the start of the first step until the second step's reply arrives; while it is
	 * true, isReady reports false even though internalRandom is already set.
	 */
	private boolean handshaking;
	/**
	 * Usar um método de segurança para as chamadas?
	 */ 
	private boolean useSecurity = true;

	protected BaseAPI(Context ctx) {
		super(ctx);
	}

	/**
	 * @return ID da sessão atual
	 */
	protected String getSessionID() {
		return sessionID;
	}
	
	/**
	 * Declara se o método de segurança será utilizado ou não. O padrão é true,
	 * então modifique com cuidado.
	 * 
	 * @param useSecurity
	 */
	protected void useSecurity(boolean useSecurity) {
		this.useSecurity = useSecurity;
	}

	/**
	 * @return Último erro ocorrido durante o handshake
	 */
	protected Exception getLastException() {
		return lastException;
	}
	
	protected void initializeAPI() throws IOException, JSONException {
		// Skipped when isReady is already true, which includes being offline, so no handshake is
		// attempted without a connection.
		if (!isReady() && useSecurity) {
			doHandshake();
		}	
	}

	// Faz o primeiro passo do handshake
	private void doHandshake() throws IOException, JSONException {
		handshaking = true;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "startHandshake");
		params.put("os", "Android");
		params.put("uuid", Settings.Secure.getString(getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID));
		Request.postJSONAsync(getContext(), getUrl(), params, false,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							sessionID = response.getString("SessionID");
							baseToken = response.getString("Token");
							seed = response.getInt("Seed");
							// The second step starts only here, after sessionID, baseToken and
							// internalRandom are set, because getToken reads them.
							internalRandom = new ISulRandom(getPreseed(), seed);
							doEndHandshake();
						} catch (IOException | JSONException e) {
							lastException = e;
							// Clearing internalRandom keeps isReady false after a failed step.
							internalRandom = null;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lastException = error;
					}
				});

	}

	// Termina o handshake (segundo passo)
	private void doEndHandshake() throws IOException, JSONException {
		// The interaction number is drawn from 0 to 998 and is sent in plain as int, next to the
		// token derived from it.
		int interaction = new SecureRandom().nextInt(999);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("act", "endHandshake");
		params.put("os", "Android");
		params.put("uuid", Settings.Secure.getString(getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("sid", sessionID);
		params.put("tkn", getToken(interaction));
		params.put("int", Integer.toString(interaction));
		Request.postJSONAsync(getContext(), getUrl(), params, false,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handshaking = false;
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lastException = error;
						internalRandom = null;
					}
				});
	}

	/**
	 * Verifica se a aplicação está pronta para ser utilizada
	 * 
	 * @return pronta para uso?
	 */
	protected synchronized boolean isReady() {
		// Ready means the handshake finished with a generator in place; turning security off or
		// being offline also counts as ready, so callers must not assume a session exists.
		return (internalRandom != null && !handshaking) || !useSecurity
				|| !Request.isOnline(getContext());
	}
	
	/**
	 * Gera uma token para validar uma autenticação. É preciso especificar um
	 * <code>int</code> arbirtrário para <code>interaction</code>.
	 * 
	 * @param interaction valor usado para gerar a token
	 * @return Token gerada
	 */
	protected String getToken(int interaction) {
		// Joins the decimal generator output for the interaction with baseToken and hashes the
		// result through MD5Util; an output of 42 with token abc hashes the string 42abc. This
		// requires a completed first handshake step, because internalRandom and baseToken are set
		// there.
		return MD5Util.hash(Long.toString(internalRandom.get(interaction))
				+ baseToken);
	}

	/**
	 * Método para retornar o presseed para a sua API
	 * 
	 * @return presseed
	 */
	protected abstract long getPreseed();

	/**
	 * Método para retornar a URL para a sua API
	 * 
	 * @return URL
	 */
	protected abstract String getUrl();
}
