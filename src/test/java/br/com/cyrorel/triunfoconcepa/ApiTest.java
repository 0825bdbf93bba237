/*
 * Checks the session rules between the app's API code and the ApiServer that AppTestCase starts.
 * It covers how APIEngine signs action addresses with a session id and token, how the server
 * answers a wrong handshake token, and how request classes recover from 418, 401 and other error
 * codes. The helpers build unsigned action addresses on API and read the reply's Cod field, so a
 * test can act as a second client on the app's own session. Each test gets a freshly started app,
 * so sid() returns the session opened at start-up.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import br.com.cyrorel.lib.util.JsonHelper;
import br.com.cyrorel.stubserver.ApiServer;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.services.api.TempoRequest;
import br.com.cyrorel.triunfoconcepa.services.api.TwitterRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ApiTest extends AppTestCase {
    private static final String API = APIEngine.base_url + "api.ashx?os=Android&act=";

    /**
     * Signs a throwaway action through APIEngine only to read the sid parameter it appends;
     * nothing is requested.
     */
    static String sid() throws Exception {
        return Uri.parse(APIEngine.getInstance().getExternalFunctionAddress(API + "x")).getQueryParameter("sid");
    }

    /**
     * Requests the address unsigned, so callers append sid and any token themselves; checked
     * failures become AssertionError so the method can also run inside a waitFor BooleanSupplier,
     * which cannot throw them.
     */
    static int cod(String act) {
        try {
            return JsonHelper.requestJsonObject(API + act).getInt("Cod");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sessionOpenedAtStartIsVerified() throws Exception {
        assertEquals(200, cod("twitter&sid=" + sid()));
    }

    @Test
    public void serverRefusesWrongTokenAndAcceptsTheClientsOwn() throws Exception {
        String sid = sid();
        // Token 0 is refused with 403, and after that failed end the session answers 418 to other
        // actions until the handshake is ended with the client's own token.
        assertEquals(403, cod("endHandshake&tkn=0&int=1&sid=" + sid));
        assertEquals(418, cod("twitter&sid=" + sid));
        // The engine's signed address carries the token the client holds, so this end succeeds and
        // the session works again.
        String signed = APIEngine.getInstance().getExternalFunctionAddress(API + "endHandshake");
        assertEquals(200, JsonHelper.requestJsonObject(signed).getInt("Cod"));
        assertEquals(200, cod("twitter&sid=" + sid));
    }

    @Test
    public void on418ClientEndsHandshakeAgainAndRetries() throws Exception {
        String sid = sid();
        // Only the side effect matters: the session is left in the 418 state before the request
        // runs.
        cod("endHandshake&tkn=0&int=1&sid=" + sid);
        // TwitterRequest must meet 418, end the handshake itself and retry, so its first tweet
        // matches the first entry of the server's twitter data.
        JSONArray tweets = new TwitterRequest().executeArray();
        assertEquals(((JSONArray) server.data("twitter")).getJSONObject(0).getString("Texto"),
                tweets.getJSONObject(0).getString("Texto"));
        // The recovery reuses the same session rather than opening a new one.
        assertEquals(sid, sid());
        assertEquals(200, cod("twitter&sid=" + sid));
    }

    @Test
    public void on401ClientMakesNewSessionAndLogsInAgain() throws Exception {
        // Logs in first, so the test can check that the login is redone on the new session.
        LoginService.getInstance().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        waitFor("logged in", () -> LoginService.getInstance().isLoggedIn());
        String old = sid();
        // A newly started ApiServer is expected not to know the old session, so the app's next
        // request meets 401.
        server = ApiServer.start();
        // getJSONObject(0) throws on an empty array, so this line asserts that the request
        // recovered and returned data.
        new TwitterRequest().executeArray().getJSONObject(0);
        String sid = sid();
        assertNotEquals(old, sid);
        // The login is redone in the background; mobcash-saldo is expected to answer 200 only once
        // the new session is logged in.
        waitFor("logged in on the new session", () -> cod("mobcash-saldo&sid=" + sid) == 200);
    }

    @Test
    public void otherErrorIsAskedFourTimesThenReturned() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // The test expects every ask for tempo to read this entry through optInt, so the counter
        // counts asks, and returning -1 for any field makes each answer the 404 error checked
        // below.
        server.put("tempo", new JSONArray().put(new JSONObject() {
            @Override
            public int optInt(String name) {
                asked.incrementAndGet();
                return -1;
            }
        }));
        JSONObject ret = new TempoRequest(1).executeRoot();
        assertEquals(404, ret.getInt("Cod"));
        assertEquals("Cidade sem previsão.", ret.getJSONObject("Retorno").getString("Mensagem"));
        // Four asks in all, after which the last error reply is handed back to the caller rather
        // than thrown.
        assertEquals(4, asked.get());
    }

    @Test
    public void imageFormSendsAccentedTextAsUtf8() throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, read back below through getAddress().
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Keeps the raw form body for the check and answers a minimal Cod 200 reply so
        // postImageData completes.
        upload.createContext("/", x -> {
            x.getRequestBody().transferTo(got);
            byte[] ok = "{\"Cod\": 200}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, ok.length);
            x.getResponseBody().write(ok);
            x.close();
        });
        upload.start();
        // An empty file is enough: only the text field is checked.
        File foto = File.createTempFile("foto", ".jpg");
        try {
            new JsonHelper().postImageData("http://127.0.0.1:" + upload.getAddress().getPort() + "/",
                    new HashMap<>(Map.of("d", "Buraco na pista, sentido São Leopoldo")), foto);
        } finally {
            // Stopped in finally so the listener is released even when the post throws.
            upload.stop(0);
        }
        // The captured bytes decode to the accented phrase only if the form wrote the text as
        // UTF-8.
        assertTrue(got.toString(StandardCharsets.UTF_8).contains("sentido São Leopoldo"));
    }
}
