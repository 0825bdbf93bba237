/*
 * Stand-in for the app's API server and the file hosts it fetches from (api.ashx, banner images,
 * bulletin audio, mapa.ashx, the web pages). Serves the JSON in stubs/server/data over HTTPS on
 * 127.0.0.1:443 and keeps what the app sends. Written from the app's client code.
 */
package br.com.cyrorel.stubserver;

import br.com.cyrorel.lib.util.ISulRandom;
import br.com.cyrorel.lib.util.MD5Util;
import br.com.cyrorel.triunfoconcepa.services.LoginService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiServer {

    private static ApiServer running;
    private static ServerSocket socket;

    /* What the app sent: contato and posicao parameters, registered device tokens, push-config per user ID. */
    public final List<JSONObject> contatos = new CopyOnWriteArrayList<>();
    public final List<JSONObject> posicoes = new CopyOnWriteArrayList<>();
    public final Set<String> dispositivos = ConcurrentHashMap.newKeySet();
    public final Map<Integer, String> pushConfig = new ConcurrentHashMap<>();

    private static final String[] USER_KEYS = { "ID", "Nome", "Email", "Telefone", "FUID", "CPFEx", "MobCash", "Cidade" };
    // now, now+2h, now-30m... in "/Date(now+1d)/" (epoch ms date), "now+30d" (epoch seconds) or "{now|HH:mm}" (text)
    private static final Pattern WHEN = Pattern.compile(
            "(\\\\?/Date\\(|\"|\\{)now(?:([+-]\\d+)([smhd]))?(\\)\\\\?/|\"|\\|([^}]*)\\})");

    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private final JSONArray users;
    private final JSONObject pages;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Every bulletin and radio request gets this same generated WAV, whatever file or station it
     * names.
     */
    private final byte[] audio = Placeholders.wav();

    private static class Session {
        String token;
        int seed;
        boolean verified;
        JSONObject user;
    }

    private ApiServer(File dir) throws IOException, JSONException {
        for (File f : dir.listFiles((d, n) -> n.endsWith(".json")))
            data.put(f.getName().replace(".json", ""), new JSONTokener(
                    new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).nextValue());
        users = (JSONArray) data.remove("users");
        pages = (JSONObject) data.remove("paginas");
    }

    /** Starts the server once (key store from -Dstub.keystore) and, on every call, serves afresh the data of -Dstub.data. */
    public static synchronized ApiServer start() {
        try {
            // Each call reads the data folder into a new instance and swaps it in; connections
            // accepted afterwards use it, while the socket and accept thread stay from the first
            // call, so an earlier instance's recorded lists stop growing.
            running = new ApiServer(new File(System.getProperty("stub.data", "stubs/server/data")));
            if (socket == null) {
                socket = tls().getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
                daemon(() -> {
                    while (true)
                        try {
                            Socket c = socket.accept();
                            ApiServer s = running;
                            daemon(() -> s.serve(c));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                });
            }
        } catch (Exception e) {
            throw new RuntimeException("Replacement API server did not start", e);
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement API server on https://127.0.0.1:443 (data: "
                + System.getProperty("stub.data", "stubs/server/data") + ")");
        Thread.currentThread().join();
    }

    /** The mutable JSON served for act (for tarifas all plazas, for tempo all cities). */
    public Object data(String act) {
        return data.get(act);
    }

    public void put(String act, Object json) {
        data.put(act, json);
    }

    /** Adds an account; senha null makes a Facebook-only account, fuid null an e-mail one. */
    public synchronized JSONObject addUser(String nome, String email, String senha, String fuid) {
        try {
            // The ID is the list length plus one, and the shown code never removes users, so with
            // 3 users the new one gets ID 4.
            JSONObject u = new JSONObject().put("ID", users.length() + 1).put("Nome", nome).put("Email", email)
                    .put("Telefone", "").put("FUID", fuid == null ? JSONObject.NULL : fuid).put("CPFEx", "")
                    .put("MobCash", false).put("Cidade", new JSONObject().put("ID", 1)).putOpt("Senha", senha);
            users.put(u);
            return u;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Robolectric puts Conscrypt first, and a JDK TLS server then fails in the same JVM.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-api-server");
        t.setDaemon(true);
        t.start();
    }

    /*
     * One request per connection. Not com.sun.net.httpserver: it reads "//mapa.ashx" as a host
     * name with an empty path and finds no handler for it.
     */
    private void serve(Socket c) {
        try (Socket s = c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            int length = 0;
            boolean form = false;
            for (String h = line; h != null && !h.isEmpty(); h = in.readLine()) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:"))
                    length = Integer.parseInt(h.substring(15).trim());
                form |= lower.startsWith("content-type:") && lower.contains("application/x-www-form-urlencoded");
            }
            // A form POST's parameters (Volley's, ending in '&') count as the query string's do.
            char[] body = new char[form ? length : 0];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r)
                ;
            if (line != null && line.split(" ").length == 3)
                handle(line.split(" ")[1], new String(body), s.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(String target, String form, OutputStream x) throws IOException {
        try {
            String path = target.replaceAll("\\?.*", "").toLowerCase(Locale.ROOT);
            Map<String, String> q = new HashMap<>();
            String raw = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            for (String p : (raw + "&" + form).split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0)
                    q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
            if (path.endsWith("/api.ashx")) {
                send(x, 200, "application/json; charset=utf-8", api(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/upload/boletim/") || path.endsWith("/radiovia.ashx")) {
                send(x, 200, "audio/wav", audio);
            } else if (path.endsWith("/mapa.ashx")) {
                send(x, 200, "image/png", Placeholders.png(1022, 560, 0xDDE6D5, (JSONArray) data.get("km")));
            } else if (path.contains("/upload/") && path.matches(".*\\.(png|jpe?g|gif)")) {
                // Uploaded pictures come back as generated 480x720 PNGs built from the path's hash
                // code, so the same path always gives the same picture.
                send(x, 200, "image/png", Placeholders.png(480, 720, path.hashCode(), null));
            } else {
                page(x, path.replaceAll("^/+|\\.[a-z]+$", "").replace('/', '-'), q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /* Web pages opened with sid, tkn and int check the token; a bad one goes to the error page. */
    private void page(OutputStream x, String name, Map<String, String> q) throws IOException, JSONException {
        Session s = q.containsKey("sid") ? sessions.get(q.get("sid")) : null;
        if (q.containsKey("sid") && (s == null || !tokenOk(s, q))) {
            send(x, 302, "text/html\r\nLocation: /errorpage.aspx?s=500", new byte[0]);
        } else if (!pages.has(name)) {
            send(x, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + pages.getString(name)
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(OutputStream x, int code, String type, byte[] body) throws IOException {
        x.write(("HTTP/1.1 " + code + (code < 400 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        x.write(body);
        x.flush();
    }

    private boolean tokenOk(Session s, Map<String, String> q) {
        try {
            return MD5Util.hash(Long.toString(new ISulRandom(s.seed).get(Integer.parseInt(q.get("int"))))
                    + s.token).equals(q.get("tkn"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private synchronized String api(Map<String, String> q) throws JSONException {
        String act = String.valueOf(q.get("act"));
        // startHandshake hands out sid, token and seed; endHandshake must then send int and tkn,
        // the MD5 of the seeded ISulRandom's value for int plus the token, before any other action
        // is served (418 until then).
        if (act.equals("startHandshake")) {
            Session s = new Session();
            s.token = UUID.randomUUID().toString().replace("-", "");
            s.seed = random.nextInt(Integer.MAX_VALUE);
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, s);
            return reply(200, new JSONObject().put("SessionID", sid).put("Token", s.token).put("Seed", s.seed));
        }
        Session s = q.containsKey("sid") ? sessions.get(q.get("sid")) : null;
        if (s == null)
            return error(401, "Sessão inválida.");
        if (act.equals("endHandshake")) {
            s.verified = tokenOk(s, q);
            return s.verified ? reply(200, null) : error(403, "Token inválido.");
        }
        if (!s.verified)
            return error(418, "Handshake não concluído.");
        JSONObject u = s.user;
        String fuid = q.get("fuid");
        switch (act) {
        case "login":
            JSONObject found = fuid != null ? user("FUID", fuid) : user("Email", q.get("e"));
            if (found == null && fuid != null)
                return error(404, "Usuário do Facebook não cadastrado.");
            // A Facebook login (fuid given) needs no password; an e-mail login matches only when
            // LoginService.hashNSalt of the stored Senha equals s, so accounts without Senha never
            // match.
            if (found == null || fuid == null && !(found.has("Senha")
                    && LoginService.hashNSalt(found.getString("Senha")).equals(q.get("s"))))
                return error(403, "E-mail ou senha incorretos.");
            s.user = found;
            return reply(200, new JSONObject(found, USER_KEYS));
        case "cadastro":
            if (user("FUID", fuid) == null)
                addUser(q.get("n"), q.containsKey("e") ? q.get("e") : "", null, fuid)
                        .put("Cidade", new JSONObject().put("ID", Integer.parseInt(q.getOrDefault("cid", "1"))));
            return reply(200, null);
        case "logout":
            s.user = null;
            return reply(200, null);
        case "lembrete-senha":
            return user("Email", q.get("e")) == null ? error(404, "E-mail não cadastrado.") : reply(200, null);
        case "contato":
            contatos.add(sent(q));
            return reply(200, null);
        case "posicao":
            posicoes.add(sent(q).put("Usuario", u == null ? JSONObject.NULL : u.get("ID")));
            return reply(200, null);
        case "reg-dispositivo":
            dispositivos.add(q.get("t"));
            return reply(200, null);
        case "unreg-dispositivo":
            dispositivos.remove(q.get("t"));
            return reply(200, null);
        case "push-config":
            if (u == null)
                return error(403, "Nenhum usuário logado.");
            pushConfig.put(u.getInt("ID"), q.getOrDefault("t", ""));
            return reply(200, null);
        case "push-tipos":
            JSONArray tipos = new JSONArray(data.get(act).toString());
            String ativos = u == null ? null : pushConfig.get(u.getInt("ID"));
            // Ativo is rewritten only once the logged-in user has sent push-config; t is a comma
            // list of type IDs, so t=2,5 marks types 2 and 5 active and all others inactive.
            for (int i = 0; ativos != null && i < tipos.length(); i++)
                tipos.getJSONObject(i).put("Ativo", ("," + ativos + ",").contains("," + tipos.getJSONObject(i).getInt("ID") + ","));
            return reply(200, tipos);
        case "mobcash-saldo":
        case "mobcash-extrato":
            if (u == null)
                return error(403, "Nenhum usuário logado.");
            return reply(200, u.opt(act.equals("mobcash-saldo") ? "Saldo" : "Extrato"));
        case "tarifas":
            return reply(200, sorted(act, "Tipo", o -> String.valueOf(o.optJSONObject("Praca").optInt("ID")).equals(q.get("p"))));
        case "tempo":
            JSONArray cidades = sorted(act, "ID", o -> String.valueOf(o.optInt("ID")).equals(q.getOrDefault("id", "1")));
            return cidades.length() == 0 ? error(404, "Cidade sem previsão.") : reply(200, cidades.get(0));
        case "trechos":
            // Grouped by Sentido, and the client finds a Trecho by list.get(ID - 1).
            JSONArray trechos = sorted(act, "Sentido", o -> true);
            for (int i = 0; i < trechos.length(); i++)
                trechos.getJSONObject(i).put("ID", i + 1);
            return reply(200, trechos);
        default:
            return data.containsKey(act) ? reply(200, data.get(act)) : error(404, "Ação desconhecida: " + act);
        }
    }

    private JSONObject user(String key, String value) throws JSONException {
        for (int i = 0; value != null && i < users.length(); i++)
            if (users.getJSONObject(i).opt(key) instanceof String && value.equalsIgnoreCase(users.getJSONObject(i).getString(key)))
                return users.getJSONObject(i);
        return null;
    }

    private static JSONObject sent(Map<String, String> q) throws JSONException {
        JSONObject o = new JSONObject(q);
        o.remove("act");
        o.remove("sid");
        o.remove("os");
        return o;
    }

    private JSONArray sorted(String act, String key, Predicate<JSONObject> keep) throws JSONException {
        JSONArray all = (JSONArray) data.get(act);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            if (keep.test(all.getJSONObject(i)))
                list.add(all.getJSONObject(i));
        list.sort(Comparator.comparingInt(o -> o.optInt(key)));
        return new JSONArray(list);
    }

    private static String error(int cod, String mensagem) throws JSONException {
        return reply(cod, new JSONObject().put("Mensagem", mensagem));
    }

    /* The envelope, with the data's relative dates ("now-2h") made absolute. */
    private static String reply(int cod, Object retorno) throws JSONException {
        String text = new JSONObject().put("Cod", cod).put("Retorno", retorno == null ? JSONObject.NULL : retorno).toString();
        Matcher m = WHEN.matcher(text);
        StringBuffer out = new StringBuffer();
        // Relative dates are resolved at reply time: "/Date(now-2h)/" becomes /Date(t)/ with t the
        // current epoch ms minus 7200000, "now+30d" in quotes becomes the epoch seconds 30 days
        // ahead, and {now|HH:mm} becomes the São Paulo time as text.
        while (m.find()) {
            long t = System.currentTimeMillis() + (m.group(2) == null ? 0
                    : Long.parseLong(m.group(2)) * new long[] { 1000, 60000, 3600000, 86400000 }["smhd".indexOf(m.group(3))]);
            m.appendReplacement(out, "");
            out.append(m.group(1).equals("\"") ? Long.toString(t / 1000)
                    : m.group(1).equals("{") ? when(t, m.group(5).replace("\\/", "/"))
                    : "\\/Date(" + t + ")\\/");
        }
        return m.appendTail(out).toString();
    }

    private static String when(long t, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, new Locale("pt", "BR"));
        f.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return f.format(new Date(t));
    }
}
