package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's cloud: one HTTP server on 127.0.0.1:80 and one HTTPS server on
 * 127.0.0.1:443, for every host the code names (stubs/hosts maps them here). It keeps accounts (an
 * e-mail and the MD5 of its password, as the app sends it) and answers {"success":…,"msg":…}.
 * Areas beyond accounts register their paths with {@link #route}. The HTTPS key is the keystore that
 * the build makes (system property standin.keystore).
 */
public class CloudStandIn {

    /** One request: its path, its form or query parameters and its raw body. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final HttpExchange exchange;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            this.params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }
    }

    /** What a route does with a request; it answers through the exchange. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The device sync on sync-server.example (SyncApi), installed with the other routes. */
    public final SyncApi sync = SyncApi.install(this);
    /** The paths of the requests that carried a password over plain HTTP (query, form or multipart). */
    public final Set<String> cleartext = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private HttpsServer https;

    public CloudStandIn() {
        route("/api/account/signup", r -> {
            String user = r.params.get("username");
            if (user == null || accounts.putIfAbsent(user, r.params.get("password")) != null) {
                reply(r, false, "e-mail already registered");
            } else {
                reply(r, true, "signed up");
            }
        });
        route("/api/account/login", r -> reply(r, checkAccount(r), "login"));
        route("/api/account/password/forget", r ->
                reply(r, accounts.containsKey(String.valueOf(r.params.get("username"))), "reset mail"));
        route("/api/account/password/change", r -> {
            String user = r.params.get("username");
            boolean ok = user != null && r.params.get("old_password") != null
                    && accounts.replace(user, r.params.get("old_password"), r.params.get("new_password"));
            reply(r, ok, "password change");
        });
        Collector.install(this);
        UpdateFiles.install(this);
        EnergyApi.install(this);
    }

    /** Adds an account as sign-up would; md5 is the upper-case hex MD5 of the password. */
    public void addAccount(String email, String md5) {
        accounts.put(email, md5);
    }

    /** The MD5 the account holds now, or null. */
    public String passwordOf(String email) {
        return accounts.get(email);
    }

    /** True when username and password name a held account. */
    public boolean checkAccount(Request r) {
        String user = r.params.get("username");
        String password = r.params.get("password");
        return user != null && password != null && password.equals(accounts.get(user));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static CloudStandIn start() throws Exception {
        CloudStandIn standIn = new CloudStandIn();
        standIn.listen();
        return standIn;
    }

    private void listen() throws Exception {
        HttpHandler handler = this::dispatch;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            if (!(exchange instanceof HttpsExchange) && (exchange.getRequestURI().getRawQuery()
                    + new String(request.body, StandardCharsets.UTF_8)).contains("password")) {
                cleartext.add(request.path);
            }
            Route route = routes.get(request.path);
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (route == null && e.getKey().endsWith("/") && request.path.startsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
            if (route == null) {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(request);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void reply(Request r, boolean success, String msg) throws IOException {
        try {
            reply(r, new JSONObject().put("success", success).put("msg", msg));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void reply(Request r, JSONObject json) throws IOException {
        send(r.exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.storepass", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Runs the stand-in until the process is stopped (./start.sh starts it so). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("cloud stand-in listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
