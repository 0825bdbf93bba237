/*
 * Base of all API requests. Subclasses fill param and value in their constructors, and executeRoot
 * hands them to APIEngine.apiCall on an AsyncTask while the calling thread blocks on get(). The
 * first response is cached in object, so later calls, including executeObject and executeArray,
 * reuse it without another request.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateRequest {

	/**
	 * Entry i of param pairs with entry i of value; apiCall may also append sid to these same
	 * lists.
	 */
	protected ArrayList<String> param;
	protected ArrayList<String> value;
	private JSONObject object;
	private final boolean useSecurity;

	protected TemplateRequest(boolean useSecurity) {
		this.param = new ArrayList<String>();
		this.value = new ArrayList<String>();
		this.useSecurity = useSecurity;
	}

	/*
	 * Runs the request in the background and waits for it, caching the result.
	 */
	@SuppressLint("NewApi")
	public JSONObject executeRoot() throws JSONException, IOException {
		if (object == null) {

			Downloader dl;
			try {
				dl = new Downloader();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				} else {
					dl.execute((Void[]) null);
				}
				// Blocks until doInBackground ends. A null result means apiCall threw: an
				// IOException or JSONException is rethrown as is, and anything else is wrapped.
				JSONObject ret = dl.get();
				if (ret == null) {
					Exception exception = dl.getException();
					if (exception instanceof IOException)
						throw (IOException) exception;
					else if (exception instanceof JSONException)
						throw (JSONException) exception;
					throw new RuntimeException(exception);
				}
				this.object = ret;
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				throw new RuntimeException(e);
			}
		}
		return object;
	}

	public JSONObject executeObject() throws JSONException, IOException {
		JSONObject parent = executeRoot();
		// Returns null when Retorno is missing or JSON null; otherwise Retorno must be an object,
		// or getJSONObject throws.
		return parent.isNull("Retorno") ? null
				: parent.getJSONObject("Retorno");
	}

	public JSONArray executeArray() throws JSONException, IOException {
		JSONObject parent = executeRoot();
		return parent.isNull("Retorno") ? null : parent.getJSONArray("Retorno");
	}

	/**
	 * Stores any exception from apiCall instead of letting it escape the background thread, so
	 * executeRoot can rethrow it.
	 */
	public class Downloader extends AsyncTask<Void, Void, JSONObject> {

		private Exception exception;

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				object = APIEngine.getInstance().apiCall(param, value, useSecurity);
			} catch (Exception e) {
				setException(e);
			}
			return object;
		}

		public Exception getException() {
			return exception;
		}

		private void setException(Exception exception) {
			this.exception = exception;
		}
	}
}
