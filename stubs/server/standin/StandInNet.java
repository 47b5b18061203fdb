package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in network: one HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443
 * (certificate made at build time, target/stubs-key.p12), shared by every stand-in server.
 * Each stand-in routes the host names it serves; the hosts file (stubs/hosts) points them here.
 * Prints one line for each request it serves: host, method, path, status.
 */
public final class StandInNet {

    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandInNet() {
    }

    /** Serves every request for {@code host} (without port) with {@code handler}. */
    public static void route(String host, HttpHandler handler) {
        routes.put(host.toLowerCase(), handler);
    }

    /** Starts both servers once per process. */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.httpPort", 80)), 64);
        http.createContext("/", StandInNet::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        String keyStore = System.getProperty("standin.keyStore", "target/stubs-key.p12");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.httpsPort", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInNet::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "").toLowerCase();
        try {
            HttpHandler handler = routes.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
            System.out.println("== stand-in " + host + " " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getPath() + " " + exchange.getResponseCode());
        }
    }

    /** The request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends a reply with a Content-Type; {@code status} 3xx with a Location header set beforehand redirects. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The name=value pairs of a URL query or form body, decoded; pairs without a name and "=" are left out. */
    public static Map<String, String> query(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty())
            return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    /** The value of the named request cookie, or "". */
    public static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name))
                        return kv[1];
                }
            }
        }
        return "";
    }

    /** A reply envelope: code, codeDesc, timestamp. */
    public static JSONObject reply(int code, String desc) throws JSONException {
        return new JSONObject().put("code", code).put("codeDesc", desc).put("timestamp", System.currentTimeMillis());
    }

    /** A success reply, with data when given. */
    public static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject reply = reply(0, "ok");
        return data == null ? reply : reply.put("data", data);
    }
}
