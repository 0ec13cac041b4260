// Stand-in for a BeerDroid appliance's own web server (plain http on its WiFi access point, reached at the
// ConfigVariant deviceHost): status.xml and the WiFi scan (bssinfo.xml) that the WiFi scanner page reads, and
// configure.htm that joins a network. The pages the app's WebViews load or read answer anyone; the app's own POST
// of configure.htm is behind the device's HTTP Basic credentials (network/BeerDroidAuthenticator.java). Seeded
// from stubs/hosts/seed.json ("device").
package stubs.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class DeviceHost {
    /** The credentials every BeerDroid answers to (as the app sends them). */
    public static final String DEVICE_USERNAME = "YOUR_USERNAME";
    public static final String DEVICE_PASSWORD = "YOUR_PASSWORD";

    private final RestHost rest;
    /** The serial as the device's access point names it, dotted (dd.dd.dd.dddd.dddd). */
    public final String serial;
    private final List<JsonObject> networks = new ArrayList<>();
    private String joinedSsid = "";
    private boolean dropNextAnswer;

    DeviceHost(RestHost rest, JsonObject seed) {
        this.rest = rest;
        serial = seed.get("serial").getAsString();
        for (JsonElement e : seed.getAsJsonArray("networks")) networks.add(e.getAsJsonObject());
    }

    /** The device drops its access point while it answers the next configure.htm post (for tests). */
    public synchronized void dropNextAnswer() {
        dropNextAnswer = true;
    }

    /** The SSID of the device's own access point, which the phone joins for the set-up. */
    public String accessPointSsid() {
        return "BeerDroid " + serial;
    }

    Http.Router router() {
        return new Http.Router()
                .on("GET", "/status\\.xml", open(this::status))
                .on("GET", "/bssinfo\\.xml", open(this::bssInfo))
                .on("GET", "/configure\\.htm", open((ex, m) -> Http.send(ex, 200, "text/html", configurePage(""))))
                .on("POST", "/configure\\.htm", guarded(this::configure))
                .on("OPTIONS", "/.*", (ex, m) -> {
                    cors(ex);
                    ex.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST");
                    ex.getResponseHeaders().set("Access-Control-Allow-Headers", "Authorization, Content-Type");
                    ex.sendResponseHeaders(204, -1);
                });
    }

    /** The WiFi scanner page is loaded from the app's assets (file://), so the device allows cross-origin reads. */
    private static void cors(HttpExchange ex) {
        String origin = ex.getRequestHeaders().getFirst("Origin");
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", origin == null ? "*" : origin);
        ex.getResponseHeaders().set("Access-Control-Allow-Credentials", "true");
    }

    private static Http.Route open(Http.Route route) {
        return (ex, m) -> {
            cors(ex);
            route.handle(ex, m);
        };
    }

    private Http.Route guarded(Http.Route route) {
        return (ex, m) -> {
            cors(ex);
            if (Http.basicAuth(ex, DEVICE_USERNAME, DEVICE_PASSWORD)) {
                route.handle(ex, m);
                return;
            }
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"BeerDroid\"");
            Http.send(ex, 401, "text/html", "<html><body><h1>401 Unauthorized</h1></body></html>");
        };
    }

    /**
     * scan: 1 while a scan runs (the device scans when it enters set-up mode; here it has finished at once); count:
     * networks found by the last scan; ssid: the network joined.
     */
    private synchronized void status(HttpExchange ex, Matcher m) throws Exception {
        Http.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n"
                + "<serial>" + serial + "</serial>\n"
                + "<ssid>" + Http.escape(joinedSsid) + "</ssid>\n"
                + "<scan>0</scan>\n"
                + "<count>" + networks.size() + "</count>\n"
                + "</response>\n");
    }

    /** One network of the last scan, by index: bssinfo.xml?bssIdx=0..count-1. */
    private synchronized void bssInfo(HttpExchange ex, Matcher m) throws Exception {
        int index;
        try {
            index = Integer.parseInt(Http.query(ex).getOrDefault("bssIdx", "-1"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= networks.size()) {
            Http.send(ex, 404, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bss></bss>\n");
            return;
        }
        JsonObject n = networks.get(index);
        Http.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bss>\n"
                + "<hidden>" + (n.get("hidden").getAsBoolean() ? 1 : 0) + "</hidden>\n"
                + "<name>" + Http.escape(n.get("name").getAsString()) + "</name>\n"
                + "<privacy>" + n.get("privacy").getAsString() + "</privacy>\n"
                + "<wlan>" + n.get("wlan").getAsString() + "</wlan>\n"
                + "<strength>" + n.get("strength").getAsString() + "</strength>\n"
                + "</bss>\n");
    }

    /**
     * Joins a network: wlan=infra, sec=no|wep40|wep104|wpa, ssid, key. A well-formed request is answered
     * 'Connecting to: "ssid"'; the device then comes online at the REST server only if the key is that network's.
     */
    private synchronized void configure(HttpExchange ex, Matcher m) throws Exception {
        Map<String, String> form = Http.form(Http.body(ex));
        if (dropNextAnswer) {
            dropNextAnswer = false;
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write("<html><head><title>BeerDroid</title>".getBytes("UTF-8"));
            ex.getResponseBody().flush();
            ex.close(); // short of the length announced: the phone reads the end of the connection
            return;
        }
        String ssid = form.getOrDefault("ssid", "");
        String sec = form.getOrDefault("sec", "");
        String key = form.getOrDefault("key", "");
        String error = null;
        if (!"infra".equals(form.get("wlan"))) error = "Only infrastructure networks are supported";
        else if (ssid.isEmpty() || ssid.length() > 32) error = "Invalid SSID";
        else if ("wep40".equals(sec) ? !(key.length() == 5 || key.length() == 10)
                : "wep104".equals(sec) ? !(key.length() == 13 || key.length() == 26)
                : "wpa".equals(sec) ? key.length() < 8 || key.length() > 63
                : !"no".equals(sec)) error = "Invalid security settings";
        if (error != null) {
            Http.send(ex, 200, "text/html", configurePage(error));
            return;
        }
        JsonObject known = null;
        for (JsonObject n : networks) {
            if (n.get("name").getAsString().equals(ssid)) known = n;
        }
        joinedSsid = ssid;
        boolean joins = known != null && ("no".equals(sec) ? "0".equals(known.get("privacy").getAsString())
                : key.equals(known.get("key").getAsString()));
        rest.droidOnline(serial, joins);
        Http.send(ex, 200, "text/html", "<html><head><title>BeerDroid</title></head><body>\n<p>Connecting to: \""
                + ssid + "\"</p>\n<p>The BeerDroid will now leave set-up mode.</p>\n</body></html>\n");
    }

    private static String configurePage(String error) {
        return "<html><head><title>BeerDroid WiFi</title></head><body>\n"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + Http.escape(error) + "</p>\n")
                + "<form method=\"post\" action=\"configure.htm\">\n<input type=\"hidden\" name=\"wlan\" value=\"infra\">\n"
                + "<p>SSID <input name=\"ssid\"></p>\n<p>Security <select name=\"sec\"><option>no</option><option>wep40</option>"
                + "<option>wep104</option><option>wpa</option></select></p>\n<p>Key <input name=\"key\" type=\"password\"></p>\n"
                + "<p><button type=\"submit\">Connect</button></p>\n</form>\n</body></html>\n";
    }
}
