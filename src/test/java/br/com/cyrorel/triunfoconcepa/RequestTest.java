package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import br.com.cyrorel.isullib2.api.APIException;
import br.com.cyrorel.isullib2.api.Request;
import br.com.cyrorel.isullib2.api.RequestSingleton;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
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
