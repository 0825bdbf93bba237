/*
 * POST request whose body is a prebuilt MultipartEntity; it passes the raw NetworkResponse to the
 * listener without any JSON checks. Custom headers, when given, replace Volley's defaults, and the
 * body content type is exactly the supplied mimeType. Request.multiPartAsync creates and enqueues
 * it.
 */
package br.com.cyrorel.isullib2.api;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Uma Request que envia dados de um body multipart.
 */
@Deprecated
class MultipartRequest extends com.android.volley.Request<NetworkResponse> {

	private final Response.Listener<NetworkResponse> listener;

	private final Response.ErrorListener errorListener;

	private final Map<String, String> headers;

	private final String mimeType;

	private final MultipartEntity multipartBody;

	public MultipartRequest(String url, Map<String, String> headers,
			String mimeType, MultipartEntity multipartBody,
			Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);

		this.listener = listener;
		this.errorListener = errorListener;
		this.headers = headers;
		this.mimeType = mimeType;
		this.multipartBody = multipartBody;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default headers instead of sending none.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return mimeType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// If the write fails, the error is only logged, and whatever bytes were already
			// written are sent, possibly none.
			multipartBody.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<NetworkResponse> result;
		try {
			// The response is passed through unchanged; its cache headers are parsed so that
			// setShouldCache can store it.
			result = Response.success(response,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Overridden to call the stored errorListener directly.
		errorListener.onErrorResponse(error);
	}

}
