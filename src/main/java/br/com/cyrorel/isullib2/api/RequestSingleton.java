/*
 * Lazily creates one Volley RequestQueue from the application context and hands it out, so every
 * request shares one queue.
 */
package br.com.cyrorel.isullib2.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Guarda a única {@link RequestQueue} da aplicação.
 */
public class RequestSingleton {

	private static RequestSingleton instance;
	private final RequestQueue requestQueue;

	private RequestSingleton(Context ctx) {
		requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
	}

	/**
	 * The Context matters only on the first call; later calls return the existing instance
	 * whatever context is passed.
	 */
	public static synchronized RequestSingleton getInstance(Context ctx) {
		if (instance == null)
			instance = new RequestSingleton(ctx);
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(com.android.volley.Request<T> req) {
		requestQueue.add(req);
	}
}
