// Stand-in for the Facebook SDK's GraphRequest: only the /me request, answered on the main
// looper from the account its token was issued for, with the fields asked for (default
// id,name,email). With no token the answer is a null object, as after a failed request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns a GraphRequestAsyncTask; the callback still comes
     * later, on the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(token == null ? null : me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        try {
            JSONObject all = new JSONObject().put("id", token.userId).put("name", token.name).put("email", token.email);
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name,email").split(","))
                me.putOpt(field.trim(), all.opt(field.trim()));
            return me;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
