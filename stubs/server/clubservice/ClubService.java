// Stand-in for the fitness club's web service: HTTPS server for the JSON service (/ws/) and the web app's pages.
// Run: ClubService PORT [seed.json] (localhost.p12 lies beside the seed). Payments fail unless a test sets pagamentoRiuscito.
package clubservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ClubService {

    public static boolean pagamentoRiuscito;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final char[] PASSWORD = "changeit".toCharArray();
    static final SecureRandom RANDOM = new SecureRandom();

    final Path seed;
    final HttpsServer server;
    public final String base;
    public JsonObject db;
    final Ws ws = new Ws(this);
    final Pages pages = new Pages(this);

    public static void main(String[] args) throws Exception {
        ClubService s = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Club service: " + s.base + "ws/  web app: " + s.base);
    }

    public static ClubService start(int port, Path seed) throws Exception {
        return new ClubService(port, seed);
    }

    ClubService(int port, Path seed) throws Exception {
        this.seed = seed;
        reset();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(seed.resolveSibling("localhost.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"oggi([+-]\\d+)?").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, "\"" + d.format(DATA));
        }
        db = JsonParser.parseString(m.appendTail(sb).toString()).getAsJsonObject();
    }

    public synchronized JsonObject utente(String user) {
        for (JsonElement u : db.getAsJsonArray("utenti")) {
            if (s(u.getAsJsonObject(), "user").equals(user)) return u.getAsJsonObject();
        }
        return null;
    }

    void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/ws/")) {
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                JsonObject q;
                try {
                    q = JsonParser.parseString(form(body, StandardCharsets.ISO_8859_1).getOrDefault("query", "")).getAsJsonObject();
                } catch (RuntimeException e) {
                    q = null;
                }
                synchronized (this) {
                    r = q == null ? Reply.json(err(1, "Richiesta non valida")) : ws.call(path.substring(4), q);
                }
            } else {
                synchronized (this) {
                    r = pages.page(path, form(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, Reply.JSON, GSON.toJson(err(1, "Errore interno del servizio")).getBytes(StandardCharsets.UTF_8), null);
        }
        if (r.location() != null) x.getResponseHeaders().set("Location", r.location());
        x.getResponseHeaders().set("Content-Type", r.type());
        x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body());
        }
    }

    static Map<String, String> form(String text, java.nio.charset.Charset cs) {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), cs), URLDecoder.decode(pair.substring(i + 1), cs));
        }
        return m;
    }

    JsonObject auth(String user, String token) {
        return !user.isEmpty() && user.equals(s(db.getAsJsonObject("tokens"), token)) ? utente(user) : null;
    }

    String newToken(String user) {
        String t = hex(16);
        db.getAsJsonObject("tokens").addProperty(t, user);
        return t;
    }

    void revoke(String user) {
        db.getAsJsonObject("tokens").entrySet().removeIf(e -> e.getValue().getAsString().equals(user));
    }

    String nextId() {
        int n = db.get("contatore").getAsInt() + 1;
        db.addProperty("contatore", n);
        return String.valueOf(n);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static LocalDate date(String ddMMyyyy) {
        return LocalDate.parse(ddMMyyyy, DATA);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject err(int auth, String errore) {
        return o("valido", 0, "auth", auth, "errore", errore);
    }

    record Reply(int code, String type, byte[] body, String location) {
        static final String JSON = "application/json; charset=utf-8";

        static Reply json(JsonObject o) {
            return new Reply(200, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), null);
        }
    }
}
