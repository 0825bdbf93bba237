/*
 * Example of the isullib2 library, run under Robolectric as the start command runs the app: a
 * BaseAPI subclass opens a signed session with the replacement API server, then makes one signed
 * Request.getJSONAsync call and one Request.postJSONAsync call, and prints what comes back.
 */
package br.com.cyrorel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import br.com.cyrorel.isullib2.api.BaseAPI;
import br.com.cyrorel.isullib2.api.Request;
import br.com.cyrorel.lib.util.ISulRandom;
import br.com.cyrorel.stubserver.ApiServer;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /** A caller's API: the app's server and the preseed it shares (RequestTest uses it too). */
    public static class RodoviaAPI extends BaseAPI {
        public RodoviaAPI(Context ctx) {
            super(ctx);
        }

        @Override
        protected long getPreseed() {
            // Same value lib.util.ISulRandom passes to its superclass, so this session's tokens
            // come from the same generator the app uses.
            return ISulRandom.PRESEED;
        }

        @Override
        public String getUrl() {
            return APIEngine.base_url + "api.ashx";
        }

        /** The handshake's two steps, their answers delivered on the main looper; whether it completed. */
        public boolean open() throws IOException, JSONException, InterruptedException {
            // initializeAPI only starts the handshake; waitFor then pumps the main looper until
            // isReady turns true or its rounds run out, so false means it did not finish in that
            // time.
            initializeAPI();
            waitFor(this::isReady);
            return isReady();
        }

        /** The act's parameters, signed with this session's token. */
        public Map<String, String> signed(String act) {
            // nextInt(999) gives 0 to 998; the same number feeds getToken and is sent as int next
            // to the token.
            int interaction = new SecureRandom().nextInt(999);
            Map<String, String> params = new HashMap<>();
            params.put("os", "Android");
            params.put("act", act);
            // sid and tkn both come from the session that open() set up, so signed is called only
            // after it.
            params.put("sid", getSessionID());
            params.put("tkn", getToken(interaction));
            params.put("int", Integer.toString(interaction));
            return params;
        }
    }

    @Test
    public void run() throws Exception {
        // Started first so it can answer the handshake; its contatos field is read at the end to
        // show what the POST delivered.
        ApiServer server = ApiServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // A phone has an ANDROID_ID, which the library sends as uuid; Robolectric leaves it unset.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "4e3c2b1a09f8e7d6");
        RodoviaAPI api = new RodoviaAPI(ctx);
        System.out.println("handshake completed: " + api.open());
        Map<String, String> twitter = api.signed("twitter");
        System.out.println("session: " + twitter.get("sid"));

        // One-slot array so the lambdas can store into it; either callback fills it, with the
        // response or with the error.
        Object[] answer = new Object[1];
        StringBuilder url = new StringBuilder(api.getUrl()).append('?');
        // Each pair ends with '&', so the URL has a trailing one; only values are URL-encoded, and
        // HashMap order decides the order of the pairs.
        for (Map.Entry<String, String> p : twitter.entrySet())
            url.append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
        Request.getJSONAsync(ctx, url.toString(), null, false, r -> answer[0] = r, e -> answer[0] = e);
        waitFor(() -> answer[0] != null);
        System.out.println("twitter: " + answer[0]);

        Map<String, String> contato = api.signed("contato");
        contato.put("n", "Maria Souza");
        contato.put("e", "maria@example.com");
        contato.put("t", "51 99999-0000");
        contato.put("m", "Buraco no km 12, sentido capital.");
        // Without this reset the slot still holds the twitter answer, and the next waitFor would
        // return at once.
        answer[0] = null;
        Request.postJSONAsync(ctx, api.getUrl(), contato, false, r -> answer[0] = "accepted, Retorno " + r, e -> answer[0] = e);
        waitFor(() -> answer[0] != null);
        System.out.println("contato: " + answer[0] + "; the server received " + server.contatos);
    }

    /**
     * Each round runs main-looper tasks due within 100 ms of Robolectric time, then sleeps 100 ms
     * of real time for work on other threads; after 300 rounds, about 30 seconds, it returns
     * silently, so callers check the condition again themselves.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
