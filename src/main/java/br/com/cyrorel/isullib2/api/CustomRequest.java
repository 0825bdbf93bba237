/*
 * Volley request that parses the body as an API envelope with Cod and Retorno and passes Retorno
 * to the listener. A Cod of 300 or more becomes an error that carries an APIException. Request
 * builds and enqueues these requests.
 */
package br.com.cyrorel.isullib2.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uma requisição customizada da API do Volley, que valida os campos
 * {@code Cod} e {@code Retorno} da resposta JSON. Suporta qualquer tipo de
 * objeto.
 */
public class CustomRequest<T> extends com.android.volley.Request<T> {

	private Response.Listener<T> listener;
	private Map<String, String> params;

	public CustomRequest(int method, String url,
			Map<String, String> params, Response.Listener<T> responseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;

		// 30-second timeout per attempt, up to 3 retries, with Volley's default backoff
		// multiplier.
		setRetryPolicy(new DefaultRetryPolicy(30000,
				3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Volley builds the form-encoded body from this map.
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		Response<T> result;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			JSONObject json = new JSONObject(parsed);
			// Aparentemente o JSON é válido.
			if (json.has("Retorno") && json.has("Cod")) {
				// Se o resultado for 300 ou mais então houve algum erro.
				if (json.getInt("Cod") / 300 != 0) {
					result = Response.error(new VolleyError(
							json.getJSONObject("Retorno").getString("Mensagem"),
							new APIException(json)));
				} else {
					JSONArray array = json.optJSONArray("Retorno");
					JSONObject object = json.optJSONObject("Retorno");
					// Retorno is passed as a JSONArray when it is one, otherwise as a JSONObject,
					// or as null if it is neither; the unchecked cast means T must match that
					// shape, or the listener fails with a ClassCastException.
					result = Response.success((T) (array != null ? array
							: object), HttpHeaderParser
							.parseCacheHeaders(response));
				}
			} else {
				result = Response.error(new VolleyError("Fields not found"));
			}

		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		} 

		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		this.listener.onResponse(response);
	}
}
