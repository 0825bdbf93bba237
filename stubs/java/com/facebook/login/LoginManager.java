// Stand-in for the Facebook SDK's LoginManager: there is no Facebook app here, so a login answers
// through the registered callback on the main looper: onError while no account is signed in on
// the device, onSuccess with the account's token once a test signed one in (setTestAccount).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static volatile AccessToken account;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: signs a Facebook account in on the device; a null id signs it out. */
    public static void setTestAccount(String id, String name, String email) {
        account = id == null ? null : new AccessToken(id, name, email);
    }

    /**
     * The callback manager is ignored here, while the SDK routes login results through it; this
     * stub calls back directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (token != null)
                    callback.onSuccess(new LoginResult(token));
                else
                    callback.onError(new FacebookException("No Facebook account is signed in."));
            }
        });
    }

    /** The stand-in keeps no session, so there is nothing to end; the device account stays signed in. */
    public void logOut() {
    }
}
