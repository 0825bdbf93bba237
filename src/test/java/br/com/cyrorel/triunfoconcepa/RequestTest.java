package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import br.com.cyrorel.isullib2.api.APIException;
import br.com.cyrorel.isullib2.api.BaseAPI;
import br.com.cyrorel.isullib2.api.Request;
import br.com.cyrorel.isullib2.api.RequestSingleton;
import br.com.cyrorel.lib.util.ISulRandom;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class RequestTest extends AppTestCase {
    private static final String API = APIEngine.base_url + "api.ashx?os=Android&act=";
    private final AtomicReference<Object> data = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @After
    public void dropQueue() throws Exception {
        RequestSingleton.getInstance(activity).getRequestQueue().stop();
        Field f = RequestSingleton.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void errorCodeGoesToErrorListenerWithTheMessage() throws Exception {
        Request.getJSONAsync(activity, API + "twitter", null, false, r -> fail("success on error code"), error::set);
        waitFor("error delivered", () -> error.get() != null);
        assertEquals("Sessão inválida.", error.get().getMessage());
        assertTrue(error.get().getCause() instanceof APIException);
    }

    @Test
    public void successDeliversRetorno() throws Exception {
        String url = APIEngine.getInstance().getExternalFunctionAddress(API + "twitter");
        Request.getJSONAsync(activity, url, null, false, data::set, e -> fail(e.toString()));
        waitFor("data delivered", () -> data.get() != null);
        assertEquals(((JSONArray) server.data("twitter")).getJSONObject(0).getString("Texto"),
                ((JSONArray) data.get()).getJSONObject(0).getString("Texto"));
    }

    /** A library caller's API: the app's server and the preseed it shares. */
    private static class LibraryAPI extends BaseAPI {
        LibraryAPI(Context ctx) {
            super(ctx);
        }

        @Override
        protected long getPreseed() {
            return ISulRandom.PRESEED;
        }

        @Override
        protected String getUrl() {
            return APIEngine.base_url + "api.ashx";
        }

        void open() throws Exception {
            initializeAPI();
        }

        boolean ready() {
            return isReady();
        }

        Map<String, String> signed(String act, int interaction) {
            return new HashMap<>(Map.of("act", act, "sid", getSessionID(), "tkn", getToken(interaction),
                    "int", Integer.toString(interaction)));
        }
    }

    @Test
    public void baseApiHandshakeSignsCallsTheServerAccepts() throws Exception {
        // A phone's ANDROID_ID, sent as uuid; Robolectric leaves it unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LibraryAPI api = new LibraryAPI(activity);
        api.open();
        waitFor("handshake verified", api::ready);
        Map<String, String> contato = api.signed("contato", 417);
        contato.putAll(Map.of("n", "Ana Lima", "e", "ana@example.com", "t", "51 3333-0000", "m", "Placa caída no km 40."));
        Request.postJSONAsync(activity, APIEngine.base_url + "api.ashx", contato, false, r -> data.set("accepted"), error::set);
        waitFor("answer", () -> data.get() != null || error.get() != null);
        assertEquals("accepted", data.get());
        JSONObject got = server.contatos.get(server.contatos.size() - 1);
        assertEquals(List.of("Ana Lima", "ana@example.com", "51 3333-0000", "Placa caída no km 40."),
                List.of(got.getString("n"), got.getString("e"), got.getString("t"), got.getString("m")));
    }

    @Test
    public void offlineAnswerComesFromTheCache() throws Exception {
        Cache cache = RequestSingleton.getInstance(activity).getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{\"Cod\": 200, \"Retorno\": [\"Levar estepe\"]}".getBytes(StandardCharsets.UTF_8);
        cache.initialize();
        cache.put(API + "checklist", entry);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Request.getJSONAsync(activity, API + "checklist", null, true, data::set, error::set);
        assertEquals("Levar estepe", ((JSONArray) data.get()).getString(0));
    }
}
