// Stand-in for all of the app's outside hosts: starts the REST, auth, store, push and BeerDroid device stand-ins on
// this machine's loopback (the hosts that src/main/assets/appConfig.json and push.properties name), for tests and runs.
package stubs.hosts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Hosts {
    public static final String HOST = "localhost";
    public static final int REST_PORT = 9443, AUTH_PORT = 9444, STORE_PORT = 9445, PUSH_PORT = 9446, DEVICE_PORT = 9080;
    public static final String REST_URL = "https://" + HOST + ":" + REST_PORT;
    public static final String AUTH_URL = "https://" + HOST + ":" + AUTH_PORT;
    public static final String STORE_URL = "https://" + HOST + ":" + STORE_PORT;
    public static final String PUSH_URL = "https://" + HOST + ":" + PUSH_PORT;
    public static final String DEVICE_URL = "http://" + HOST + ":" + DEVICE_PORT;

    private static final String SEED = "stubs/hosts/seed.json";
    private static final List<HttpServer> servers = new ArrayList<>();
    private static AuthHost auth;
    private static RestHost rest;
    private static StoreHost store;
    private static PushHost push;
    private static DeviceHost device;

    private Hosts() {
    }

    /**
     * Starts the five stand-ins with fresh state from the seed; does nothing when they already run. The https ones
     * need -Dstubs.tls.keystore (or -Djavax.net.ssl.trustStore, the same file) as the build's keytool step writes it.
     */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        JsonObject seed;
        try (InputStream in = Hosts.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException(SEED + " is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        auth = new AuthHost();
        rest = new RestHost(auth, seed);
        store = new StoreHost(auth, rest);
        push = new PushHost();
        device = new DeviceHost(rest, seed.getAsJsonObject("device"));
        try {
            servers.add(Http.server(REST_PORT, true, rest.router()));
            servers.add(Http.server(AUTH_PORT, true, auth.router()));
            servers.add(Http.server(STORE_PORT, true, store.router()));
            servers.add(Http.server(PUSH_PORT, true, push.router()));
            servers.add(Http.server(DEVICE_PORT, false, device.router()));
        } catch (BindException e) {
            stop();
            throw new IllegalStateException("a stand-in port (9443-9446, 9080) is taken; are the hosts already running"
                    + " (another class loader of this JVM, or another process)?", e);
        }
    }

    /** Stops the stand-ins; their state is gone. */
    public static synchronized void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    public static synchronized RestHost rest() {
        return rest;
    }

    public static synchronized AuthHost auth() {
        return auth;
    }

    public static synchronized StoreHost store() {
        return store;
    }

    public static synchronized PushHost push() {
        return push;
    }

    public static synchronized DeviceHost device() {
        return device;
    }

    /** Runs the stand-ins until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Host stand-ins: REST " + REST_URL + ", auth " + AUTH_URL + ", store " + STORE_URL
                + ", push " + PUSH_URL + ", device " + DEVICE_URL + "; account " + AuthHost.ACCOUNT_EMAIL + " / " + AuthHost.ACCOUNT_PASSWORD);
        Thread.currentThread().join();
    }
}
