/*
 * Talks to the road API over signed GET URLs. apiCall makes sure a handshake exists, appends the
 * session id, requests the JSON and retries when the response carries an error code. The handshake
 * (doHandshake, then doEndHandshake) fetches a session id, a token and a seed. It builds
 * internalRandom from the seed, proves it with an MD5 token, then triggers a login. A null
 * internalRandom is the signal that a new handshake is needed. kill() sets it to null and can
 * count lost sessions, and after more than five lost sessions checkHandshake waits with a doubling
 * delay. All of this state lives on the one shared instance.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

import android.provider.Settings;
import android.util.Log;

import br.com.cyrorel.lib.util.CachedLoader;
import br.com.cyrorel.lib.util.ISulRandom;
import br.com.cyrorel.lib.util.JsonHelper;
import br.com.cyrorel.lib.util.MD5Util;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.services.LoginService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is fundamental in allowing the usage of the API: it performs
 * the handshake, keeps the session and signs the requests.
 */
public class APIEngine {
	
	/* 
	 * Called to limit how many times the api is to be queried before it can
	 * go back one step and make the handshake again.
	 * 
	 * Default: 3
	 */
	private static final int TRY_LIMIT = 3; 

	/*
	 * Property reserved for the class Singleton, must be a reference to itself.
	 */
	private static APIEngine instance;

	/*
	 * Token generator built from the seed received in the handshake.
	 */
	private volatile ISulRandom internalRandom;
	/**
	 * Seed from the last handshake's Seed field, read with getInt and widened to long.
	 */
	private long seed;

	/*
	 * Base url constant of the API.
	 */
	public static final String base_url = "https://www.rodovia.example/";
	/**
	 * Already carries a query string, which getUrl relies on because it only appends "&name=value"
	 * pairs.
	 */
	private static final String url = base_url + "api.ashx?os=Android";
	
	private static final String logTag = "API";

	/*
	 * Control session variables.
	 */
	private String sessionID;
	/**
	 * Session id from the latest handshake; on a 401 it is compared with sessionID to choose
	 * between reusing it and starting over.
	 */
	private static String staticSessionID;

	/**
	 * Token from the handshake, appended to each generated number before hashing in getToken.
	 */
	private String baseToken;

	/*
	 * This is used for hash creation
	 */
	private final Random random = new Random();
	
	/*
	 * Controls how many times a session has been lost
	 * so that right after it reaches a limit, starts
	 * working a delay before doing a handshake.
	 */
	private int lostSessions = 0;
	
	/*
	 * Counts how many cycles of delay have been done. Every cycle
	 * increases this value by 1, doubling the next delay.
	 */
	private int recovery = 0;
	
	/**
	 * Set while the engine is waiting in a recovery delay, so that
	 * other calls fail right away instead of queueing up.
	 */
	private boolean recovering = false;
	
	/*
	 * Contruct the API instance the first time the class is called
	 * to instantiate something from it.
	 */
	private APIEngine() {
		
	}

	public static APIEngine getInstance() {
		if (instance == null) {
			// This initializes the object the first time it's needed.
			instance = new APIEngine();
		}
		return instance;
	}
	
	/* apiCall(...) - Access the API and request something.
	 * 
	 * Args: parm - The parameters to request, just like the GET parms.
	 * 		 value - The respectives values of those parms.
	 * 		 useSecurity - Whether or not to send the session id in the request.
	 * 
	 * Returns: The Response of the request, whenever it is available.
	 */
	public JSONObject apiCall(ArrayList<String> param, ArrayList<String> value, boolean useSecurity) 
			throws IOException, JSONException {
		return apiCall(param, value, useSecurity, 0);
	}

	/* apiCall(...) with ATTEMPT counter - This is to better recovery in case of errors.
	 * 
	 * Args: parm - The parameters to request, just like the GET parms.
	 * 		 value - The respectives values of those parms.
	 * 		 useSecurity - Whether or not to send the session id in the request.
	 * 		 attempt - No. of previous tries to load the same request.
	 * 
	 * Returns: The JSON response of the request.
	 */
	private JSONObject apiCall(ArrayList<String> param, ArrayList<String> value, 
			boolean useSecurity, int attempt)
			throws IOException, JSONException {
		
		// If recovering, don't bother wasting time and resources.
		if(recovering) {
			// Thrown while checkHandshake sleeps in a recovery delay, so other callers fail at
			// once.
			throw new IOException("Unable to connect.");
		}
		
		// This handshake is needed here to avoid some casualties :)
		checkHandshake();

		// It's a copy, of course!
		ArrayList<String> bkpparm = (ArrayList<String>) param.clone();
		ArrayList<String> bkpvalue = (ArrayList<String>) value.clone();

		// addSecurity appends sid to the caller's own lists. The copies above keep the pairs
		// without sid, so a retry appends the session id current at that moment instead of the
		// stale one.
		if (useSecurity) {
			addSecurity(param, value);
		}

		// The moment of truth...
		JSONObject ret = JsonHelper.requestJsonObject(getUrl(url, param, value));

		// Any Cod of 300 or more is an error: 200/300 is 0 and passes, while 401/300 and 418/300
		// are 1 and retry. Retries happen while attempt is 0, 1 or 2, so up to four requests are
		// made and the fourth response is returned whatever its code.
		int errCode = ret.getInt("Cod");

		// If it went wrong...
		if (errCode / 300 != 0
				&& attempt < TRY_LIMIT) {

			// Invalidate request if it was cached.
			CachedLoader.getInstance().killFile(getUrl(url, param, value));

			Log.wtf(logTag, "An error " + Integer.toString(errCode) + " "
					+ "occurred when querying API. (Try: " 
					+ (attempt + 1) + " of " + TRY_LIMIT + ")");

			// Codes other than 418 and 401 change nothing here and are simply retried with the
			// same session.
			switch (errCode) {

			/*
			 * Which error?
			 * 
			 * 418 asks for the handshake to be concluded again.
			 * 401 is an invalid session that can be recovered easily
			 * by taking back the shared session or just killing the
			 * current one and restarting another session!
			 */
			
			case 418:
				Log.d(logTag, "Handshake needs to be verified.");
				// Re-sends endHandshake with a fresh token on the current session, without
				// fetching a new seed.
				doEndHandshake();
				break;
				
			case 401:
				Log.d(logTag, "Invalid session.");
				// If this instance still holds the latest handshake's session, that session is
				// gone. The engine is killed and counted as lost, and the recursive call's
				// checkHandshake then handshakes again. Otherwise a newer session exists and is
				// adopted without a handshake.
				if(sessionID.equals(staticSessionID)) {
					
					// Then let's reset this session up!
					Log.wtf(logTag, "Killing session");
					kill(true);
					
				}else{
					
					// Getting it back up!
					Log.wtf(logTag, "Session token updated!");
					sessionID = staticSessionID;
					
				}
				break;
			}

			// If there was a change it will renew the handshake automatically.
			ret = apiCall(bkpparm, bkpvalue, useSecurity, attempt + 1);

		}

		return ret;

	}

	/*
	 * checkHandshake() method - check if handshake has been done and done it
	 * if it hasn't.
	 */
	private synchronized void checkHandshake() throws IOException, JSONException {
		/* 
		 * After too many lost sessions, waits 0.5s, 1s, 2s, 4s... doubling
		 * the delay on every recovery cycle.
		 */
		if(lostSessions > 5) {
			// With recovery at 0 the wait is 500 ms, and at 3 it is 500*8 = 4000 ms. recovery is
			// never reset, so each later wait keeps doubling. Because the method is synchronized,
			// other callers of checkHandshake block here, while apiCall callers see recovering and
			// throw.
			try {
				recovering = true;
				// Recovering from delay
				Thread.sleep((long) (500*Math.pow(2, recovery)));

				// Resets the session losing count!
				lostSessions = 0;
				recovery++;
				
				recovering = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A null generator means either no handshake has happened yet or kill() was called.
		if (internalRandom == null) {
			// Random number generator informs that it's necessary to do handshake.
			doHandshake();
		}

	}

	/*
	 * addSecurity(...) method - add the session id to the request.
	 */
	private void addSecurity(ArrayList<String> parm, ArrayList<String> values) {

		// Appends only sid, unlike doEndHandshake and getExternalFunctionAddress, which also add
		// tkn and int.
		String[] sparm = { "sid" };
		String[] svalues = { sessionID };

		parm.addAll(Arrays.asList(sparm));
		values.addAll(Arrays.asList(svalues));

	}

	/*
	 * getToken() method - gives an interactive token to ensure 
	 * that the end user is in sync with the API.
	 */
	private String getToken(int interaction) {

		// Asking the Random Generator for the next tkn number.
		return MD5Util.hash(Long.toString(internalRandom.get(interaction)) + baseToken);

	}

	/**
	 * Starts a session: sends startHandshake with the device's ANDROID_ID, reads SessionID, Token
	 * and Seed from Retorno, and builds the generator. baseToken and internalRandom must be set
	 * before doEndHandshake runs, because its token is built from them.
	 */
	private void doHandshake() throws IOException, JSONException {

		ArrayList<String> aparm = new ArrayList<String>();
		ArrayList<String> avalue = new ArrayList<String>();

		aparm.add("act");
		avalue.add("startHandshake");
		
		aparm.add("uuid");
		avalue.add(Settings.Secure.getString(
				MainActivity.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID));
		
		JSONObject entrance = JsonHelper.requestJsonObject(getUrl(url, aparm, avalue));


		JSONObject data = entrance.getJSONObject("Retorno");

		sessionID = data.getString("SessionID");
		
		// Keep a copy of the session shared by the whole class.
		staticSessionID = sessionID;
		
		baseToken = data.getString("Token");
		seed = data.getInt("Seed");

		internalRandom = new ISulRandom(seed);

		doEndHandshake();

	}

	/**
	 * Confirms the handshake by sending sid, a random interaction number and its MD5 token, then
	 * asks LoginService to log in again.
	 */
	private void doEndHandshake() throws IOException, JSONException {

		Log.d(logTag, "Concluding Handshake");
		
		ArrayList<String> aparm = new ArrayList<String>();
		ArrayList<String> avalue = new ArrayList<String>();

		aparm.add("act");
		avalue.add("endHandshake");

		// nextInt(999) gives 0 to 998. For inter 42 the request carries int=42 and tkn = MD5 of
		// internalRandom's number for 42 followed by baseToken.
		int inter = random.nextInt(999);

		String[] sparm = { "sid", "tkn", "int" };
		String[] svalues = { sessionID, getToken(inter),
				Integer.toString(inter) };

		aparm.addAll(Arrays.asList(sparm));
		avalue.addAll(Arrays.asList(svalues));

		// The response is not read; a failed request shows only as an exception thrown to the
		// caller.
		JsonHelper.requestJsonObject(getUrl(url, aparm, avalue));
		
		// So we can now announce that an handshake has been completed.
		Log.d(logTag, "Handshake complete!");
		
		// Let's also re-login with the stored credentials to ensure autologin.
		LoginService.getInstance().requestLogin();
		
	}

	/*
	 * getExternalFunctionAddress(...) - get a URL signed with the session tokens.
	 * 
	 * Args: url - Address to which the security parameters are appended.
	 * 
	 * Returns: The URL built with proper APIEngine security tokens.
	 */
	public String getExternalFunctionAddress(String url) 
			throws IOException, JSONException {

		// Handshakes first if needed, so that sessionID and internalRandom are set before signing.
		checkHandshake();

		int inter = random.nextInt(999);

		String[] sparm = { "sid", "tkn", "int" };
		String[] svalues = { sessionID, getToken(inter),
				Integer.toString(inter) };

		ArrayList<String> aparm = new ArrayList<String>();
		ArrayList<String> avalue = new ArrayList<String>();

		aparm.addAll(Arrays.asList(sparm));
		avalue.addAll(Arrays.asList(svalues));

		// The given url must already hold a query string, since only "&" pairs are added:
		// "x.ashx?a=1" becomes "x.ashx?a=1&sid=...&tkn=...&int=42".
		return getUrl(url, aparm, avalue);

	}

	/**
	 * Pairs names and values by index and stops at the shorter list. With two names and one value,
	 * only the first pair is appended.
	 */
	private String getUrl(String rqurl, ArrayList<String> aparm,
			ArrayList<String> avalue) {

		String ret = rqurl;

		for (int x = 0; x < Math.min(aparm.size(), avalue.size()); x++) {
			ret = ret + "&" + encodeComponent(aparm.get(x)) + "="
					+ encodeComponent(avalue.get(x));
		}

		return ret;

	}

	private static String encodeComponent(String text) {
		try {
			// String.valueOf turns a null into the text "null". UTF-8 is always supported by the
			// JDK, so the catch only satisfies the checked exception.
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * kill(boolean lost) - kills the current engine to ensure the APIEngine
	 * will recovery and recreate the session of the user. Do not confuse this
	 * feature with the token update, which is not verbose, keeping the same
	 * session.
	 * 
	 * Args: lost - Set to true when session lost, triggers session losing count
	 * which will wait increasing amount of times before doing a hand shake.
	 * 
	 * Use lost = true ONLY if you are killing the session due to an invalid
	 * session response in the object.
	 */
	public void kill(boolean lost) {
		// Only lost kills feed the delay in checkHandshake; a plain kill just forces a fresh
		// handshake on the next call.
		if(lost) {
			lostSessions++; // Add one to the losing count
		}
		// Since this variable is null the APIEngine handshake will start again!
		internalRandom = null;
	}

}
