/*
 * Keeps the single logged-in user and runs login attempts off the main thread, reporting each
 * outcome to registered listeners. Each requestLogin overload packs its credentials into a String
 * array, and the array's length picks the login mode. ASyncLogin stores those credentials in
 * shared preferences, sends a LoginRequest and maps the reply's "Cod" to a LoginEnum. On the main
 * thread the result goes to listeners, or, for a first Facebook login, to firstFacebookLogin,
 * which registers the Facebook profile and logs in again by id. Logout clears the user and the
 * stored credentials and re-registers notifications.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import br.com.cyrorel.lib.util.MD5Util;
import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.data.User;
import br.com.cyrorel.triunfoconcepa.enums.LoginEnum;
import br.com.cyrorel.triunfoconcepa.services.api.CadastroRequest;
import br.com.cyrorel.triunfoconcepa.services.api.LoginRequest;
import br.com.cyrorel.triunfoconcepa.services.api.LogoutRequest;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LoginService {
	private static final String PrefTag = "LogIn";
	/**
	 * Preference keys for the stored user name, password and Facebook id: requestLogin() reads
	 * them back, and ASyncLogin writes or removes them.
	 */
	public static final String UserTag = PrefTag + "user";
	public static final String PassTag = PrefTag + "pass";
	public static final String FkidTag = PrefTag + "fkid";

	private static final String salt = "SALT_PLACEHOLDER";
	/**
	 * Created lazily by getInstance, with no synchronization.
	 */
	private static LoginService instance = null;
	/**
	 * Null means logged out. It is set only by a reply whose Cod is 200, and it is cleared by
	 * other failure codes, exceptions and logout.
	 */
	private User currentUser;
	private AccessToken accessTokenFB;
	/**
	 * One-shot flag: the next successful login returns CONCLUIR_CADASTRO instead of LOGADO and
	 * resets the flag.
	 */
	private boolean notifyNewFacebook = false;
	/**
	 * Copy-on-write, so fireLoginEvent can iterate while listeners are added from other threads.
	 */
	private final CopyOnWriteArrayList<LoginListener> listener = new CopyOnWriteArrayList<>();

	public void activateNotifyNewFacebook() {
		notifyNewFacebook = true;
	}

	/**
	 * Singleton Pattern
	 * 
	 * @return the shared LoginService instance
	 */
	public static LoginService getInstance() {
		if (instance == null)
			instance = new LoginService();
		return instance;
	}

	/**
	 * Doesn't do any verification only tries to login, asynchronous
	 * 
	 * @param fkid
	 *            Facebook id
	 */
	public void requestLogin(String fkid) {
		String[] parm = { fkid };
		requestLogin(parm,true);
	}

	/**
	 * Doesn't do any verification only tries to login, asynchronous
	 * 
	 * @param user
	 *            user name
	 * @param pass
	 *            password
	 */
	public void requestLogin(String user, String pass) {
		String[] parm = { user, pass };
		requestLogin(parm,true);
	}

	private void requestLogin(String[] parm,boolean notify) {
		ASyncLogin l = new ASyncLogin(notify);
		l.execute(parm);
	}

	/**
	 * Tries to login with the stored credentials, asynchronous.
	 * Does nothing if neither a user nor a Facebook id is stored.
	 */
	public void requestLogin() {
		String user, pass, fkid;
		user = SharedPreferencesHelper.getString(MainActivity.getInstance(), UserTag);
		pass = SharedPreferencesHelper.getString(MainActivity.getInstance(), PassTag);
		fkid = SharedPreferencesHelper.getString(MainActivity.getInstance(), FkidTag);
		// pass may still be null here. The three-element array lets ASyncLogin prefer the stored
		// Facebook id, then the user and pass.
		if (user == null && fkid == null) {
			return;
		}

		String[] parm = { user, pass, fkid };
		// notify false marks an automatic login from stored credentials, and listeners receive
		// this as the second event argument.
		requestLogin(parm,false);
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	/*
	 * 
	 * @return the salted password, MD5 hashed
	 */
	public static String hashNSalt(String senha) {
		// The salt is appended, so "abc" is hashed as "abc" followed by the salt. A null senha
		// throws NullPointerException.
		String ret = senha.concat(salt);
		return MD5Util.hash(ret);
	}

	private class ASyncLogin extends AsyncTask<String, Void, LoginEnum> {

		private final boolean notify;

		public ASyncLogin(boolean notify) {
			this.notify = notify;
		}

		/**
		 * 
		 * @param params
		 *            either user and pass, only the Facebook id, or user, pass
		 *            and Facebook id
		 */
		@Override
		protected LoginEnum doInBackground(String... params) {
			LoginRequest lr;
			// The array length selects the mode: 2 is user and pass, 1 is a Facebook id, and 3 is
			// the stored set from requestLogin().
			if (params.length == 2) {
				lr = new LoginRequest(params[0], params[1]);
				SharedPreferencesHelper.setString(MainActivity.getInstance(), UserTag, params[0]);
				SharedPreferencesHelper.setString(MainActivity.getInstance(), PassTag, params[1]);
				// Removing the stored id matters because, in the three-element case, a stored
				// Facebook id wins over a stored user and pass.
				SharedPreferencesHelper.remove(MainActivity.getInstance(), FkidTag);
			} else if (params.length == 1) {
				lr = new LoginRequest(params[0]);
				SharedPreferencesHelper.setString(MainActivity.getInstance(), FkidTag, params[0]);

			} else if (params.length == 3) {
				if (params[2] != null) {
					SharedPreferencesHelper.setString(MainActivity.getInstance(), FkidTag, params[2]);
					lr = new LoginRequest(params[2]);
				} else if (params[0] != null && params[1] != null) {
					lr = new LoginRequest(params[0], params[1]);
					SharedPreferencesHelper.setString(MainActivity.getInstance(), UserTag, params[0]);
					SharedPreferencesHelper.setString(MainActivity.getInstance(), PassTag, params[1]);
				} else {
					// Clearing all three keys keeps the next stored login from retrying the same
					// incomplete credentials.
					SharedPreferencesHelper.remove(MainActivity.getInstance(), UserTag, PassTag, FkidTag);
					Log.wtf("LoginService", "Invalid parameters");
					return LoginEnum.NAO_LOGADO;
				}
			} else {
				SharedPreferencesHelper.remove(MainActivity.getInstance(), UserTag, PassTag, FkidTag);
				Log.wtf("LoginService", "Invalid parameters");
				return LoginEnum.NAO_LOGADO;
			}

			try {
				JSONObject ret = lr.executeRoot();
				// Cod is an HTTP-style status inside the reply body. 200 logs in, 404 means the
				// Facebook id is unknown, and anything else ends as NAO_LOGADO.
				switch (ret.getInt("Cod")) {
				case HttpURLConnection.HTTP_OK:
					currentUser = new User(ret);
					NotificationService.getInstance().register();
					if (notifyNewFacebook) {
						notifyNewFacebook = false;
						return LoginEnum.CONCLUIR_CADASTRO;
					}
					return LoginEnum.LOGADO;
				case HttpURLConnection.HTTP_NOT_FOUND:
					// currentUser is left as it was, and onPostExecute starts the Facebook
					// registration path.
					return LoginEnum.PRIMEIRA_VEZ_FACEBOOK;
				default:
					currentUser = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				currentUser = null;
				// Null means the request or its parsing failed, which is distinct from NAO_LOGADO.
				// onPostExecute still passes it to listeners.
				return null;
			}
			return LoginEnum.NAO_LOGADO;
		}

		@Override
		protected void onPostExecute(LoginEnum loginEnum) {
			super.onPostExecute(loginEnum);
			if (loginEnum != null) {
				switch (loginEnum) {
				case PRIMEIRA_VEZ_FACEBOOK:
					// No event is fired here. firstFacebookLogin fires its own event once the
					// Graph reply arrives.
					firstFacebookLogin(loginEnum);					
					break;			
				default:
					LoginService.this.fireLoginEvent(loginEnum,notify);
					break;	
				}
			} else {
				LoginService.this.fireLoginEvent(loginEnum,notify);
			}
		}
		
	}

	public void firstFacebookLogin(final LoginEnum loginEnum) {
		GraphRequest req = GraphRequest.newMeRequest(accessTokenFB, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// When the Graph call yields no object, no event is fired at all.
				if (object != null) {
					try {
						String id = object.optString("id");
						String name = object.optString("name");
						String email = object.optString("email");
						CadastroRequest cad = new CadastroRequest(id, name, email);
						// The registration runs on the Graph callback thread, and its reply is not
						// checked before the login by id.
						cad.executeRoot();
						// This starts a new asynchronous login with notify true, which later fires
						// its own event.
						requestLogin(id);
					} catch (Exception e) {
						e.printStackTrace();
						fireLoginEvent(null,true);
						return;
					}
					// Fired with PRIMEIRA_VEZ_FACEBOOK and notify false right away, before the
					// follow-up login completes.
					fireLoginEvent(loginEnum,false);
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		req.setParameters(parameters);
		req.executeAsync();
	}

	/**
	 * 
	 * @return null if no user is logged in. Otherwise it will return the
	 *         logged-in user.
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * @return whether the LoginEvent was added successfully
	 */
	public boolean addLoginEventListener(LoginListener loginListener) {
		return listener.add(loginListener);
	}

	/**
	 * Listeners run on the caller's thread: the main thread from onPostExecute, the Graph callback
	 * thread, or whichever thread called requestLogout.
	 */
	public void fireLoginEvent(LoginEnum loginEnum, boolean notify) {
		for (LoginListener c : listener) {
			c.loginEvent(loginEnum,notify);
		}
	}

	public interface LoginListener {
		public void loginEvent(LoginEnum loginEnum, boolean notify);
	}

	public void requestLogout() {
		try {
			// Runs synchronously on the caller's thread. A failure is only printed, so the local
			// logout below still happens.
			new LogoutRequest().executeObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentUser != null)
			currentUser.kill();
		currentUser = null;
		// Called after currentUser is cleared, so the server learns the device's current opt-in
		// now that no user is logged in.
		NotificationService.getInstance().register();
		SharedPreferencesHelper.remove(MainActivity.getInstance(), UserTag, PassTag, FkidTag);
		fireLoginEvent(LoginEnum.LOGOUT,false);
	}

	public void setAccessTokenFB(AccessToken accessTokenFB) {
		this.accessTokenFB = accessTokenFB;
	}
}
