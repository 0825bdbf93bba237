/*
 * Exercises the Volley-backed Request helpers against the test server that AppTestCase provides.
 * Each test registers listeners that store into data or error, waits until one of them is filled,
 * and then checks what arrived. The cases are an unsigned call, a signed call, a handshake
 * followed by a signed POST, and an offline call answered from the cache. dropQueue runs after
 * every test and resets the shared RequestSingleton so that the next test starts with a live
 * queue.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import br.com.cyrorel.example.LibraryExample;
import br.com.cyrorel.isullib2.api.APIException;
import br.com.cyrorel.isullib2.api.Request;
import br.com.cyrorel.isullib2.api.RequestSingleton;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class RequestTest extends AppTestCase {
    private static final String API = APIEngine.base_url + "api.ashx?os=Android&act=";
    /**
     * Hold whatever a success or error listener delivered, so that waitFor can poll them from the
     * test thread. JUnit makes a new instance for each test, so both start out null.
     */
    private final AtomicReference<Object> data = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @After
    public void dropQueue() throws Exception {
        // After stop() this queue never delivers again. Clearing the static instance makes the
        // next getInstance build a new singleton and queue instead of handing back this stopped
        // one.
        RequestSingleton.getInstance(activity).getRequestQueue().stop();
        Field f = RequestSingleton.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void errorCodeGoesToErrorListenerWithTheMessage() throws Exception {
        // The bare action URL is not signed, so the server answers with an error code. The error
        // listener gets the server's message, and an APIException is set as its cause.
        Request.getJSONAsync(activity, API + "twitter", null, false, r -> fail("success on error code"), error::set);
        waitFor("error delivered", () -> error.get() != null);
        assertEquals("Sessão inválida.", error.get().getMessage());
        assertTrue(error.get().getCause() instanceof APIException);
    }

    @Test
    public void successDeliversRetorno() throws Exception {
        // Turns the bare action URL into one the server accepts, which is the difference from the
        // error-code test.
        String url = APIEngine.getInstance().getExternalFunctionAddress(API + "twitter");
        Request.getJSONAsync(activity, url, null, false, data::set, e -> fail(e.toString()));
        waitFor("data delivered", () -> data.get() != null);
        // Only the first item's Texto is compared, and it shows that the listener gets the Retorno
        // array and not the whole reply.
        assertEquals(((JSONArray) server.data("twitter")).getJSONObject(0).getString("Texto"),
                ((JSONArray) data.get()).getJSONObject(0).getString("Texto"));
    }

    @Test
    public void baseApiHandshakeSignsCallsTheServerAccepts() throws Exception {
        // A phone's ANDROID_ID, sent as uuid; Robolectric leaves it unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LibraryExample.RodoviaAPI api = new LibraryExample.RodoviaAPI(activity);
        // open() performs the handshake and returns true only when the server verified it.
        assertTrue("handshake verified", api.open());
        Map<String, String> contato = api.signed("contato");
        // Map.of is immutable, so its fields are copied into the signed map that getUrl's POST
        // sends.
        contato.putAll(Map.of("n", "Ana Lima", "e", "ana@example.com", "t", "51 3333-0000", "m", "Placa caída no km 40."));
        Request.postJSONAsync(activity, api.getUrl(), contato, false, r -> data.set("accepted"), error::set);
        waitFor("answer", () -> data.get() != null || error.get() != null);
        assertEquals("accepted", data.get());
        // The server records every contact post, and the last one recorded is this test's post.
        JSONObject got = server.contatos.get(server.contatos.size() - 1);
        assertEquals(List.of("Ana Lima", "ana@example.com", "51 3333-0000", "Placa caída no km 40."),
                List.of(got.getString("n"), got.getString("e"), got.getString("t"), got.getString("m")));
    }

    @Test
    public void offlineAnswerComesFromTheCache() throws Exception {
        Cache cache = RequestSingleton.getInstance(activity).getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        // The Entry keeps ttl and softTtl at 0, so Volley would count it as expired. The offline
        // path is still expected to use it.
        entry.data = "{\"Cod\": 200, \"Retorno\": [\"Levar estepe\"]}".getBytes(StandardCharsets.UTF_8);
        cache.initialize();
        cache.put(API + "checklist", entry);
        // Without an active network the device counts as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Request.getJSONAsync(activity, API + "checklist", null, true, data::set, error::set);
        // There is no waitFor here, because the cached answer must already have been delivered
        // when getJSONAsync returns.
        assertEquals("Levar estepe", ((JSONArray) data.get()).getString(0));
    }
}
