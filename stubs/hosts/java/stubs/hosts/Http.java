// Stand-in plumbing shared by the stand-ins for the app's outside hosts (REST, auth, store, push, BeerDroid):
// a loopback HTTP(S) server, a small path router and request/response helpers over the JDK's com.sun.net.httpserver.
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Http {
    private Http() {
    }

    /** Answers one request whose path matched a route; groups of the route's pattern are in the matcher. */
    interface Route {
        void handle(HttpExchange ex, Matcher path) throws Exception;
    }

    /** Routes by method and path pattern (matched against the whole decoded-once raw path). */
    static final class Router implements HttpHandler {
        private final List<Object[]> routes = new ArrayList<>();

        Router on(String method, String pathRegex, Route route) {
            routes.add(new Object[]{method, Pattern.compile(pathRegex), route});
            return this;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                // "//a/b" (a base URL ending in "/" plus "/a/b") parses as authority "a": put it back into the path
                java.net.URI uri = ex.getRequestURI();
                String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
                String path = raw.replaceAll("/{2,}", "/");
                boolean pathKnown = false;
                for (Object[] r : routes) {
                    Matcher m = ((Pattern) r[1]).matcher(path);
                    if (!m.matches()) continue;
                    pathKnown = true;
                    if (r[0].equals(ex.getRequestMethod())) {
                        ((Route) r[2]).handle(ex, m);
                        return;
                    }
                }
                send(ex, pathKnown ? 405 : 404, "text/plain", pathKnown ? "Method not allowed" : "Not found");
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "Server error: " + e);
            } finally {
                ex.close();
            }
        }
    }

    /** A server on the loopback address; TLS with the build's stand-in certificate when tls is set. */
    static HttpServer server(int port, boolean tls, HttpHandler handler) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (tls) {
            HttpsServer https = HttpsServer.create(address, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
            server = https;
        } else {
            server = HttpServer.create(address, 50);
        }
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-host-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /**
     * The server side of TLS: the key pair that the build's keytool step wrote (-Dstubs.tls.keystore, else the test
     * JVM's javax.net.ssl.trustStore, which is the same file). The SSLContext comes from the first provider: inside
     * Robolectric that is Conscrypt, and the JDK's own TLS engine then fails (its EC setup asks Conscrypt).
     */
    private static SSLContext serverTls() throws Exception {
        String file = System.getProperty("stubs.tls.keystore", System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("stubs.tls.password", System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
        if (file == null) {
            throw new IllegalStateException("no keystore for the https stand-ins: set -Dstubs.tls.keystore or -Djavax.net.ssl.trustStore");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SunJSSE");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded text (or a query string) as a map. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** True when the request carries Basic credentials equal to user/password. */
    static boolean basicAuth(HttpExchange ex, String user, String password) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        return expected.equals(header);
    }

    static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n<h1>"
                + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
    }
}
