/*
 * Static entry points for API calls over a shared Volley queue held by RequestSingleton. GET and
 * POST calls go through callJSONAsync. When the device is offline and caching is allowed, it reads
 * an earlier reply through getCacheAsync; otherwise it enqueues a CustomRequest that checks the
 * Cod/Retorno envelope. getCacheAsync repeats that check on the stored bytes, so offline and
 * online callers receive the same shapes. Multipart uploads skip the envelope check, and isOnline
 * is the connectivity test used both here and by BaseAPI.
 */
package br.com.cyrorel.isullib2.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faz requisições á API do ISUL utilizando a Volley da Google e adiciona funçoes ao
 * comportamento original.
 */
public class Request {

	/**
	 * Faz uma Resquest do tipo GET à APP da isul e retorna o resultado através
	 * do Listener. Checa o resultado através de alguns campos do JSON,
	 * continuando se eles existirem. ({@code Cod} e {@code Retorno}). O cód.
	 * válido deve ser abaixo de 300.
	 * 
	 * @param ctx
	 *            Contexto para usar como contexto global. (use
	 *            <code>getApplicationContext()</code>)
	 * @param <T>
	 *            Qualquer objeto que a requisição irá retornar
	 * @param url
	 *            URL da requisição
	 * @param params
	 *            {@link Map} com os parâmetros que serão passados no Body
	 * @param usingCache
	 *            Usar o Cache de uma consulta em caso de falta de internet? Só
	 *            use se a chamada for recente (por exemplo, dados que não mudam
	 *            tão frequentemente)
	 * @param listener
	 *            {@link Response.Listener} com o retorno JSON, na forma de JSONArray ou
	 *            JSONObject, de acordo com o campo {@code Retorno}.
	 * @param errorListener
	 *            {@link Response.ErrorListener} com uma mensagem e/ou com uma
	 *            {@link APIException} acessando o JSON.
	 */
	public static <T> void getJSONAsync(Context ctx, String url,
			Map<String, String> params, boolean usingCache,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Only the HTTP method differs from postJSONAsync; all checks live in callJSONAsync.
		callJSONAsync(ctx, com.android.volley.Request.Method.GET, url, params, usingCache, listener,
				errorListener);
	}

	/**
	 * Faz uma Resquest do tipo POST à APP da isul e retorna o resultado através
	 * do Listener. Checa o resultado através de alguns campos do JSON,
	 * continuando se eles existirem. ({@code Cod} e {@code Retorno}). O cód.
	 * válido deve ser abaixo de 300.
	 * 
	 * @param ctx
	 *            Contexto para usar como contexto global. (use
	 *            <code>getApplicationContext()</code>)
	 * @param <T>
	 *            Qualquer objeto que a requisição irá retornar
	 * @param url
	 *            URL da requisição
	 * @param params
	 *            {@link Map} com os parâmetros que serão passados no Body
	 * @param usingCache
	 *            Usar o Cache de uma consulta em caso de falta de internet? Só
	 *            use se a chamada for recente (por exemplo, dados que não mudam
	 *            tão frequentemente)
	 * @param listener
	 *            {@link Response.Listener} com o retorno JSON, na forma de JSONArray ou
	 *            JSONObject, de acordo com o campo {@code Retorno}.
	 * @param errorListener
	 *            {@link Response.ErrorListener} com uma mensagem e/ou com uma
	 *            {@link APIException} acessando o JSON.
	 */
	public static <T> void postJSONAsync(Context ctx, String url,
			Map<String, String> params, boolean usingCache,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// BaseAPI calls this with usingCache false, so handshake replies are neither stored nor
		// read from cache.
		callJSONAsync(ctx, com.android.volley.Request.Method.POST, url, params, usingCache, listener,
				errorListener);
	}

	/**
	 * Faz uma Resquest do tipo POST ou GET à APP da isul e retorna o resultado
	 * através do Listener. Checa o resultado através de alguns campos do JSON,
	 * continuando se eles existirem. ({@code Cod} e {@code Retorno}). O cód.
	 * válido deve ser abaixo de 300.
	 * 
	 * @param ctx
	 *            Contexto para usar como contexto global. (use
	 *            <code>getApplicationContext()</code>)
	 * @param method
	 *            Tipo de método, pode ser {@code Method.POST} ou
	 *            {@code Method.GET}
	 * @param <T>
	 *            Qualquer objeto que a requisição irá retornar
	 * @param url
	 *            URL da requisição
	 * @param params
	 *            {@link Map} com os parâmetros que serão passados no Body
	 * @param usingCache
	 *            Usar o Cache de uma consulta em caso de falta de internet? Só
	 *            use se a chamada for recente (por exemplo, dados que não mudam
	 *            tão frequentemente)
	 * @param listener
	 *            {@link Response.Listener} com o retorno JSON, na forma de JSONArray ou
	 *            JSONObject, de acordo com o campo {@code Retorno}.
	 * @param errorListener
	 *            {@link Response.ErrorListener} com uma mensagem e/ou com uma
	 *            {@link APIException} acessando o JSON de exceção.
	 */
	public static <T> void callJSONAsync(Context ctx, int method, String url,
			Map<String, String> params, boolean usingCache,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Se estiver sem internet, consulta o Cache da RequestQueue
		if (!isOnline(ctx) && usingCache) {
			// When offline with caching allowed, the network is never touched, and the listener or
			// errorListener is called before callJSONAsync returns.
			getCacheAsync(ctx, url, listener, errorListener);
		} else {
			// Faz a requisição usando a CustomRequest
			CustomRequest<T> req = new CustomRequest<T>(method, url, params,
					listener, errorListener);
			// The reply is stored only when usingCache is true, and that stored entry is what a
			// later offline read through getCacheAsync finds; with usingCache false and no
			// connection, the request is still queued and fails through Volley.
			req.setShouldCache(usingCache);

			// All requests share the single queue held by RequestSingleton.
			RequestSingleton.getInstance(ctx).addToRequestQueue(req);
		}
	}

	/**
	 * Acessa o cache para recuperar dados de uma consulta anterior no caso de
	 * não ter conexão. Checa o resultado através de alguns campos do JSON,
	 * continuando se eles existirem. ({@code Cod} e {@code Retorno}). O cód.
	 * válido deve ser abaixo de 300.
	 * 
	 * Lembre-se de que a URL não pode ser sensível ao caso, caso contrário a
	 * consulta não será encontrada caso letras maiusculas e minusculas estejam
	 * trocadas.
	 * 
	 * @param ctx
	 *            Contexto para usar como contexto global. (use
	 *            <code>getApplicationContext()</code>)
	 * @param <T>
	 *            Qualquer objeto que a requisição irá retornar
	 * @param url
	 *            URL da requisição
	 * @param listener
	 *            {@link Response.Listener} com o retorno JSON, na forma de JSONArray ou
	 *            JSONObject, de acordo com o campo {@code Retorno}.
	 * @param errorListener
	 *            {@link Response.ErrorListener} com uma mensagem de erro.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void getCacheAsync(Context ctx, String url,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Starts empty, so a missing cache entry reaches the Not cached branch below.
		String data = "";
		Cache cache = RequestSingleton.getInstance(ctx).getRequestQueue()
				.getCache();
		// The lookup key is the URL string exactly as given; this code does not check entry
		// expiry, so any stored entry is used.
		Cache.Entry entry = cache.get(url);

		if (entry != null) {
			// Pega os dados de lá
			try {
				// Decoded as UTF-8 whatever charset the original response declared, unlike
				// CustomRequest, which uses the header charset.
				data = new String(entry.data, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				errorListener.onErrorResponse(new VolleyError(e1.getMessage()));
			}
		}

		try {
			// Se não tiver dados
			if (data.isEmpty()) {
				errorListener.onErrorResponse(new VolleyError("Not cached"));
				return;
			}
			// The cache holds the full envelope as the server sent it, not the Retorno that
			// CustomRequest extracted, so it is checked again here.
			JSONObject json = new JSONObject(data);
			// Faz o mesmo com o cache do que faz com a consulta
			if (json.has("Retorno") && json.has("Cod")) {
				// Se o resultado for 300 ou mais então houve algum erro.
				if (json.getInt("Cod") / 300 != 0) {
					errorListener
							.onErrorResponse(new VolleyError(
									json.getJSONObject("Retorno")
											.getString("Mensagem")));
				} else {
					JSONArray array = json.optJSONArray("Retorno");
					JSONObject object = json.optJSONObject("Retorno");
					// Delivered directly on the calling thread, without going through Volley's
					// delivery.
					listener.onResponse((T) (array != null ? array : object));
				}
			} else {
				// Reached when the stored body parses as JSON but lacks Cod or Retorno.
				errorListener.onErrorResponse(new VolleyError("Fields not found"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed cached JSON, or a Cod or Retorno of the wrong type, ends here as a plain
			// VolleyError with the parser message.
			errorListener.onErrorResponse(new VolleyError(e.getMessage()));
		}
	}

	/**
	 * Envia um arquivo em um formato {@link MultipartRequest} junto à APP da
	 * isul e retorna o resultado através do Listener.
	 * 
	 * @param ctx
	 *            Contexto para usar como contexto global. (use
	 *            <code>getApplicationContext()</code>)
	 * @param url
	 *            URL da requisição
	 * @param headers
	 *            {@link Map} com os cabeçalhos da mensagem.
	 * @param mimeType
	 *            Mimetype do tipo de conteúdo que será enviado.
	 * @param me
	 *            {@link MultipartEntity} com o arquivo a ser enviado
	 * @param usingCache
	 *            Guardar a resposta no Cache da RequestQueue?
	 * @param listener
	 *            NetworkResponse
	 * @param errorListener
	 *            {@link Response.ErrorListener} com o erro da requisição.
	 */
	public static void multiPartAsync(Context ctx, String url,
			Map<String, String> headers, String mimeType,
			MultipartEntity me, boolean usingCache,
			Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		// There is no online check and no envelope check here; the listener receives the raw
		// NetworkResponse.
		MultipartRequest req = new MultipartRequest(url, headers, mimeType, me,
				listener, errorListener);
		// This only stores the reply; nothing in this class reads multipart replies back from
		// cache.
		req.setShouldCache(usingCache);

		RequestSingleton.getInstance(ctx).addToRequestQueue(req);
	}

	/**
	 * Verifica se o dispositivo está OnLine. É necessário a permissão
	 * {@code android.permission.ACCESS_NETWORK_STATE}
	 * 
	 * @param ctx
	 *            Contexto para acessar o "connectivity".
	 * @return True se estiver online, false se estiver offline.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, for example in airplane
		// mode, and the method then returns false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as online, so callJSONAsync may take
		// the network path before the link is usable.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
