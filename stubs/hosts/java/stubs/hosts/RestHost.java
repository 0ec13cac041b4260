// Stand-in for the fentazo REST server (restHost, network/RestAPI.kt): brewers, brews, recipes, shelf, kegs and the
// user session in the {"errorCode", "response"} envelope, Bearer tokens issued by its SAML ACS, state kept in memory
// from what the app sends (recipe catalogue, known BeerDroids and the account's shelf and kegs seeded from stubs/hosts/seed.json).
package stubs.hosts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

public final class RestHost {
    static final String ENTITY_ID = "BART-REST";
    static final String ACS_PATH = "/saml/acs";
    static final long TOKEN_SECONDS = 3600;

    // error codes of the envelope (0 = OK)
    static final int NOT_FOUND = 1, BAD_REQUEST = 2, CONFLICT = 3, OFFLINE = 4, UNAUTHORIZED = 401;

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    private final AuthHost auth;
    private int nextId = 1;

    // answers of user/session
    static final class Session {
        int id;
        String sub;
        long exp;
    }

    static final class Profile {
        double zone1, zone2, zone3, zone4;
        boolean dryHop;
    }

    static final class Recipe {
        int id;
        Profile params;
        boolean enabled = true;
        String name;
        int storeId;
        String storeLink;
        String imageURL;
        transient String slug;
    }

    static final class Brewer {
        int id;
        String name;
        String serialNumber;
        Date dateCreated;
        Date dateLastContact;
        String status = "idle";
        Integer currentBrewId;
        int fwUpgradeProgress;
        transient String owner;
    }

    static final class TimeSeriesLog {
        long timestamp;
        String status;
        String zone;
        double tempAmbient;
        double tempBrew8L;
        String flag = "inlimits";
    }

    static final class Brew {
        int id;
        Integer brewerId;
        Integer brewTagId;
        String brewSequenceId;
        String brewerFirmware;
        Date dateCreated;
        Date dateFinished;
        String type;
        Boolean isComplete = false, isAborted = false, eofDetected = false, eofInProgress = false;
        Integer eofTotalTests = 0, eofTotalIndications = 0;
        String currentZone = "1", previousZone = "0";
        Integer recipeId;
        TimeSeriesLog status;
        Profile profile;
        String customName, note = ""; // no custom name until the app names the brew
        Boolean dryHop = false, dryHopAck = false;
        String hop_status = "";
        transient String owner;
        transient List<TimeSeriesLog> series = new ArrayList<>();
        transient List<BrewerLog> logs = new ArrayList<>();
    }

    static final class BrewerLog {
        int id, brewerId, brewId;
        String type;
        Date dateCreated;
        String brewSequenceId;
        String identifier;
        String parameter;
    }

    static final class Keg {
        int id;
        String name;
        Date endDate;
        Date createdAt;
        transient String owner;
    }

    static final class ShelfRecipe {
        int id;
        Date createdAt;
        String state;
        @SerializedName("Recipe")
        Recipe recipe;
        transient String owner;
    }

    /** A BeerDroid the server knows by serial number (made, and online once it has joined a WiFi network). */
    static final class Droid {
        String serialNumber;
        String firmware;
        boolean online;
    }

    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<Integer, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Droid> droids = new LinkedHashMap<>();
    private final Map<Integer, Brewer> brewers = new LinkedHashMap<>();
    private final Map<Integer, Brew> brews = new LinkedHashMap<>();
    private final Map<Integer, Keg> kegs = new LinkedHashMap<>();
    private final Map<Integer, ShelfRecipe> shelf = new LinkedHashMap<>();
    private final String latestFirmware;
    private boolean droidsTakeUpBrews = true;
    private boolean brewersLag;

    RestHost(AuthHost auth, JsonObject seed) {
        this.auth = auth;
        latestFirmware = seed.get("latestFirmware").getAsString();
        for (JsonElement e : seed.getAsJsonArray("recipes")) {
            Recipe r = gson.fromJson(e, Recipe.class);
            r.slug = e.getAsJsonObject().get("slug").getAsString();
            r.storeLink = Hosts.STORE_URL + "/brewprints/" + r.slug + ".html";
            r.imageURL = Hosts.STORE_URL + "/media/brewprints/" + r.slug + ".png";
            recipes.put(r.id, r);
        }
        for (JsonElement e : seed.getAsJsonArray("droids")) {
            Droid d = gson.fromJson(e, Droid.class);
            droids.put(d.serialNumber, d);
        }
        for (JsonElement e : seed.getAsJsonArray("shelf")) {
            JsonObject o = e.getAsJsonObject();
            addToShelf(AuthHost.ACCOUNT_EMAIL, o.get("recipeId").getAsInt(), o.get("state").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("kegs")) {
            JsonObject o = e.getAsJsonObject();
            Keg k = new Keg();
            k.id = nextId++;
            k.name = o.get("name").getAsString();
            long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
            k.createdAt = new Date(now - o.get("daysAgo").getAsLong() * day);
            k.endDate = new Date(now + o.get("daysLeft").getAsLong() * day);
            k.owner = AuthHost.ACCOUNT_EMAIL;
            kegs.put(k.id, k);
        }
    }

    Http.Router router() {
        return new Http.Router()
                .on("POST", ACS_PATH, this::acs)
                .on("GET", "/user/session", authed((ex, m, s) -> ok(ex, s)))
                .on("GET", "/brew", authed((ex, m, s) -> ok(ex, mine(brews.values(), s))))
                .on("GET", "/brew/(\\d+)", authed((ex, m, s) -> ok(ex, brew(m, s))))
                .on("GET", "/brew/(\\d+)/timeseries", authed(this::timeSeries))
                .on("GET", "/brew/(\\d+)/history", authed(this::history))
                .on("PUT", "/brew/(\\d+)/(name|note|profile|initial|recipe|keg|store)", authed(this::updateBrew))
                .on("GET", "/brewer", authed((ex, m, s) -> ok(ex, mine(brewers.values(), s))))
                .on("POST", "/brewer", authed(this::registerBrewer))
                .on("GET", "/brewer/(\\d+)", authed(this::getBrewer))
                .on("DELETE", "/brewer/(\\d+)", authed(this::deleteBrewer))
                .on("GET", "/brewer/(\\d+)/brew", authed((ex, m, s) -> ok(ex, brews.get(brewer(m, s).currentBrewId))))
                .on("PUT", "/brewer/(\\d+)/name", authed(this::renameBrewer))
                .on("GET", "/brewer/(\\d+)/firmware", authed(this::firmware))
                .on("POST", "/brewer/(\\d+)/firmware", authed(this::updateFirmware))
                .on("POST", "/brewer/(\\d+)/brew", authed(this::createBrew))
                .on("GET", "/droid/([^/]+)", authed(this::droid))
                .on("GET", "/recipe", authed((ex, m, s) -> ok(ex, new ArrayList<>(recipes.values()))))
                .on("GET", "/keg", authed((ex, m, s) -> ok(ex, mine(kegs.values(), s))))
                .on("POST", "/keg", authed(this::addKeg))
                .on("PUT", "/keg/(\\d+)", authed(this::updateKeg))
                .on("DELETE", "/keg/(\\d+)", authed((ex, m, s) -> { kegs.remove(owned(kegs, m, s).id); ok(ex, true); }))
                .on("GET", "/shelf", authed((ex, m, s) -> ok(ex, mine(shelf.values(), s))))
                .on("POST", "/shelf", authed(this::addShelfRecipe))
                .on("PUT", "/shelf/(\\d+)", authed(this::updateShelfRecipe))
                .on("DELETE", "/shelf/(\\d+)", authed((ex, m, s) -> { shelf.remove(owned(shelf, m, s).id); ok(ex, true); }));
    }

    // ---- session -------------------------------------------------------------------------------------------------

    /** The SAML ACS: a SAMLResponse the auth host issued for this entity id buys an access token. */
    private synchronized void acs(HttpExchange ex, Matcher m) throws Exception {
        AuthHost.Account account = auth.consume(Http.form(Http.body(ex)).get("SAMLResponse"), ENTITY_ID);
        if (account == null) {
            Http.send(ex, 403, "application/json", "{\"error\":\"invalid SAMLResponse\"}");
            return;
        }
        Session s = new Session();
        s.id = account.id;
        s.sub = account.sub();
        s.exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        Http.send(ex, 200, "application/json", answer.toString());
    }

    /** Ends every session, as when tokens expire: the app's next call gets 401 and it signs in again. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    interface AuthedRoute {
        void handle(HttpExchange ex, Matcher path, Session session) throws Exception;
    }

    /** Fails (errorCode) a request for something missing or not the caller's. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Http.Route authed(AuthedRoute route) {
        return (ex, m) -> {
            synchronized (this) {
                String header = ex.getRequestHeaders().getFirst("Authorization");
                Session s = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
                if (s == null || s.exp < System.currentTimeMillis() / 1000) {
                    send(ex, 401, UNAUTHORIZED, null);
                    return;
                }
                try {
                    route.handle(ex, m, s);
                } catch (Refused r) {
                    send(ex, 200, r.code, r.getMessage());
                }
            }
        };
    }

    private void ok(HttpExchange ex, Object response) throws Exception {
        if (response == null) throw new Refused(NOT_FOUND, "not found");
        send(ex, 200, 0, response);
    }

    private void send(HttpExchange ex, int httpCode, int errorCode, Object response) throws Exception {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errorCode", errorCode);
        envelope.add("response", gson.toJsonTree(response));
        Http.send(ex, httpCode, "application/json", gson.toJson(envelope));
    }

    private JsonObject json(HttpExchange ex) throws Exception {
        try {
            return JsonParser.parseString(Http.body(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused(BAD_REQUEST, "a JSON object body is required");
        }
    }

    private static String text(JsonObject body, String key) throws Refused {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) throw new Refused(BAD_REQUEST, key + " is required");
        return e.getAsString();
    }

    private static int integer(JsonObject body, String key) throws Refused {
        try {
            return Integer.parseInt(text(body, key));
        } catch (NumberFormatException e) {
            throw new Refused(BAD_REQUEST, key + " must be a whole number");
        }
    }

    private Date date(JsonObject body, String key) throws Refused {
        try {
            Date d = gson.fromJson(body.get(key), Date.class);
            if (d != null) return d;
        } catch (RuntimeException ignored) {
        }
        throw new Refused(BAD_REQUEST, key + " must be a date like 2024-01-31T12:00:00.000+0000");
    }

    private static <T> List<T> mine(Iterable<T> all, Session s) throws Exception {
        List<T> list = new ArrayList<>();
        for (T t : all) {
            if (s.sub.equals(t.getClass().getDeclaredField("owner").get(t))) list.add(t);
        }
        return list;
    }

    private static <T> T owned(Map<Integer, T> map, Matcher m, Session s) throws Exception {
        T t = map.get(Integer.parseInt(m.group(1)));
        if (t == null || !s.sub.equals(t.getClass().getDeclaredField("owner").get(t))) throw new Refused(NOT_FOUND, "not found");
        return t;
    }

    // ---- brewers -------------------------------------------------------------------------------------------------

    private Brewer brewer(Matcher m, Session s) throws Exception {
        Brewer b = owned(brewers, m, s);
        b.dateLastContact = new Date();
        return b;
    }

    private static String normalizeSerial(String serial) {
        return serial.replaceAll("[^0-9A-Za-z]", "");
    }

    private void registerBrewer(HttpExchange ex, Matcher m, Session s) throws Exception {
        JsonObject body = json(ex);
        String name = text(body, "name").trim();
        Droid droid = droids.get(normalizeSerial(text(body, "serialNumber")));
        if (name.isEmpty()) throw new Refused(BAD_REQUEST, "name is required");
        if (droid == null) throw new Refused(NOT_FOUND, "no BeerDroid has this serial number");
        for (Brewer b : brewers.values()) {
            if (b.serialNumber.equals(droid.serialNumber)) throw new Refused(CONFLICT, "this BeerDroid is already registered");
        }
        Brewer b = new Brewer();
        b.id = nextId++;
        b.name = name;
        b.serialNumber = droid.serialNumber;
        b.dateCreated = b.dateLastContact = new Date();
        b.owner = s.sub;
        brewers.put(b.id, b);
        ok(ex, true);
    }

    private void getBrewer(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brewer b = brewer(m, s);
        if ("fw_upgrade".equals(b.status)) {
            // the upgrade advances each time the app looks
            b.fwUpgradeProgress = Math.min(100, b.fwUpgradeProgress + 25);
            if (b.fwUpgradeProgress == 100) {
                droids.get(b.serialNumber).firmware = latestFirmware;
                b.status = "idle";
                b.fwUpgradeProgress = 0;
            }
        }
        ok(ex, b);
    }

    private void renameBrewer(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brewer b = brewer(m, s);
        String name = text(json(ex), "name").trim();
        if (name.isEmpty()) throw new Refused(BAD_REQUEST, "name is required");
        b.name = name;
        ok(ex, true);
    }

    private void deleteBrewer(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brewer b = brewer(m, s);
        if (!"idle".equals(b.status)) throw new Refused(CONFLICT, "the BeerDroid is busy");
        brewers.remove(b.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "BeerDroid " + b.name + " removed");
        ok(ex, answer);
    }

    private JsonObject firmwareStatus(Brewer b) {
        String current = droids.get(b.serialNumber).firmware;
        JsonObject answer = new JsonObject();
        answer.addProperty("firmwareUpgradeAvailable", !current.equals(latestFirmware));
        answer.addProperty("firmwareVersion", latestFirmware);
        answer.addProperty("currentVersion", current);
        return answer;
    }

    private void firmware(HttpExchange ex, Matcher m, Session s) throws Exception {
        ok(ex, firmwareStatus(brewer(m, s)));
    }

    private void updateFirmware(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brewer b = brewer(m, s);
        if (!firmwareStatus(b).get("firmwareUpgradeAvailable").getAsBoolean()) throw new Refused(CONFLICT, "the firmware is up to date");
        if (!"idle".equals(b.status)) throw new Refused(CONFLICT, "the BeerDroid is busy");
        b.status = "fw_upgrade";
        b.fwUpgradeProgress = 0;
        ok(ex, true);
    }

    private void droid(HttpExchange ex, Matcher m, Session s) throws Exception {
        Droid d = droids.get(normalizeSerial(Http.decode(m.group(1))));
        if (d == null) throw new Refused(NOT_FOUND, "no BeerDroid has this serial number");
        if (!d.online) throw new Refused(OFFLINE, "the BeerDroid has not connected");
        JsonObject answer = new JsonObject();
        answer.addProperty("serialNumber", d.serialNumber);
        answer.addProperty("online", true);
        ok(ex, answer);
    }

    /** Called by the BeerDroid stand-in once it has joined a WiFi network: its serial now answers droid/{serial}. */
    synchronized void droidOnline(String serial, boolean online) {
        Droid d = droids.get(normalizeSerial(serial));
        if (d != null) d.online = online;
    }

    // ---- brews ---------------------------------------------------------------------------------------------------

    private Brew brew(Matcher m, Session s) throws Exception {
        Brew brew = owned(brews, m, s);
        brew.status = point(brew);
        return brew;
    }

    // temperatures are in tenths of a degree Celsius, as the profile's zones (the app divides them by 10 to show them)
    private double target(Brew brew, String zone) {
        Profile p = brew.profile;
        switch (zone) {
            case "1": return p.zone1;
            case "2": return p.zone2;
            case "3": return p.zone3;
            case "4": return p.zone4;
            default: return 200.0;
        }
    }

    /** The brew's reading now: at the target of its zone. */
    private TimeSeriesLog point(Brew brew) {
        TimeSeriesLog p = new TimeSeriesLog();
        p.timestamp = System.currentTimeMillis();
        p.status = brew.isComplete ? "idle" : "brew";
        p.zone = brew.currentZone;
        p.tempAmbient = 200.0;
        p.tempBrew8L = target(brew, brew.currentZone);
        return p;
    }

    private void log(Brew brew, String identifier, String parameter) {
        BrewerLog l = new BrewerLog();
        l.id = nextId++;
        l.brewerId = brew.brewerId;
        l.brewId = brew.id;
        l.type = identifier.startsWith("ACK_") ? "user" : "brewer";
        l.dateCreated = new Date();
        l.brewSequenceId = brew.brewSequenceId;
        l.identifier = identifier;
        l.parameter = parameter;
        brew.logs.add(l);
        TimeSeriesLog now = point(brew);
        TimeSeriesLog last = brew.series.isEmpty() ? null : brew.series.get(brew.series.size() - 1);
        if (last == null || !last.zone.equals(now.zone) || last.tempBrew8L != now.tempBrew8L) brew.series.add(now);
    }

    private void timeSeries(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brew brew = brew(m, s);
        List<TimeSeriesLog> series = new ArrayList<>(brew.series);
        series.add(brew.status);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", brew.id);
        answer.add("seriesData", gson.toJsonTree(series));
        answer.addProperty("testingEOF", brew.eofInProgress);
        ok(ex, answer);
    }

    private void history(HttpExchange ex, Matcher m, Session s) throws Exception {
        JsonObject answer = new JsonObject();
        answer.add("logs", gson.toJsonTree(brew(m, s).logs));
        ok(ex, answer);
    }

    private void createBrew(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brewer brewer = brewer(m, s);
        JsonObject body = json(ex);
        if (!"idle".equals(brewer.status)) throw new Refused(CONFLICT, "the BeerDroid is busy");
        Profile profile = new Profile();
        profile.zone1 = integer(body, "zone1");
        profile.zone2 = integer(body, "zone2");
        profile.zone3 = integer(body, "zone3");
        profile.zone4 = integer(body, "zone4");
        profile.dryHop = body.has("dryHop") && Boolean.parseBoolean(text(body, "dryHop"));
        Map<String, String> types = Map.of("ale", "ale", "lager", "lgr", "custom", "cus");
        String type = types.get(text(body, "type"));
        if (type == null) throw new Refused(BAD_REQUEST, "type must be ale, lager or custom");
        // a custom brew without a recipe carries recipeId -1 (StartBrewActivity's "no recipe")
        Integer recipeId = body.has("recipeId") && !body.get("recipeId").isJsonNull() && body.get("recipeId").getAsInt() != -1 ? body.get("recipeId").getAsInt() : null;
        if (recipeId != null && !recipes.containsKey(recipeId)) throw new Refused(NOT_FOUND, "no recipe has this id");
        if (!"cus".equals(type) && profile.zone1 == 0) {
            // the app sends ale and lager with zeroed zones: the BeerDroid runs its own program (as Profile.createAleProfile/createLagerProfile)
            profile.zone1 = "ale".equals(type) ? 210 : 220;
            profile.zone2 = "ale".equals(type) ? 170 : 120;
            profile.zone3 = 180;
            profile.zone4 = 40;
        }
        if (!droidsTakeUpBrews) {
            ok(ex, true);
            return;
        }

        Brew brew = new Brew();
        brew.id = nextId++;
        brew.owner = s.sub;
        brew.brewerId = brewer.id;
        brew.brewTagId = brew.id;
        long count = brews.values().stream().filter(b -> b.brewerId == brewer.id).count() + 1;
        brew.brewSequenceId = brewer.serialNumber + "-" + count;
        brew.brewerFirmware = droids.get(brewer.serialNumber).firmware;
        brew.dateCreated = new Date();
        brew.type = type;
        brew.recipeId = recipeId;
        brew.profile = profile;
        brew.dryHop = profile.dryHop;
        brews.put(brew.id, brew);
        log(brew, "BREW_START", null);
        log(brew, "BREW_ZONE1", null);
        brewer.status = "brew";
        brewer.currentBrewId = brew.id;
        ok(ex, true);
    }

    private void updateBrew(HttpExchange ex, Matcher m, Session s) throws Exception {
        Brew brew = brew(m, s);
        String change = m.group(2);
        if (brew.isComplete && !change.equals("name") && !change.equals("note")) throw new Refused(CONFLICT, "the brew is finished");
        switch (change) {
            case "name":
                brew.customName = text(json(ex), "name");
                break;
            case "note":
                brew.note = text(json(ex), "note");
                break;
            case "profile": {
                int zone2 = integer(json(ex), "zone2");
                if (!"2".equals(brew.currentZone)) throw new Refused(CONFLICT, "the brew is not fermenting");
                brew.profile.zone2 = zone2;
                log(brew, "BREW_PROFILECHANGE", "{\"tempZone2List\":[" + zone2 + "]}");
                break;
            }
            case "initial": {
                JsonObject body = json(ex);
                brew.customName = text(body, "name");
                brew.note = text(body, "note");
                if (body.has("recipeId") && !body.get("recipeId").isJsonNull()) brew.recipeId = body.get("recipeId").getAsInt();
                ok(ex, "updated");
                return;
            }
            case "recipe": {
                JsonObject body = json(ex);
                brew.recipeId = body.has("recipeId") && !body.get("recipeId").isJsonNull() ? body.get("recipeId").getAsInt() : null;
                ok(ex, brew);
                return;
            }
            case "keg":
                moveTo(brew, "3", "4", "BREW_ZONE3");
                break;
            case "store":
                moveTo(brew, "4", "3", "BREW_ZONE4");
                break;
        }
        ok(ex, true);
    }

    private void moveTo(Brew brew, String zone, String from, String identifier) throws Refused {
        if (!from.equals(brew.currentZone)) throw new Refused(CONFLICT, "the brew is not in zone " + from);
        brew.previousZone = brew.currentZone;
        brew.currentZone = zone;
        log(brew, identifier, null);
    }

    /**
     * What the BeerDroid itself reports as a brew goes on (the app never causes it): propagate -> ferment -> storage
     * (fermentation complete), a dry-hopped brew then acknowledges its hops, and after that the brew ends. Tests and
     * runs call it to move a brew along. Returns the brew's zone afterwards ("0" once finished).
     */
    public synchronized String advanceBrew(int brewId) {
        Brew brew = brews.get(brewId);
        if (brew == null || brew.isComplete) return "0";
        if ("1".equals(brew.currentZone)) {
            brew.previousZone = "1";
            brew.currentZone = "2";
            log(brew, "BREW_ZONE2", null);
            log(brew, "FERMENTATIONSTART", null);
        } else if ("2".equals(brew.currentZone)) {
            brew.previousZone = "2";
            brew.currentZone = "4";
            brew.eofDetected = true;
            log(brew, "FERMENTATIONCOMPLETE", null);
            log(brew, "BREW_ZONE4", null);
            log(brew, "STORAGEREACHED", null);
            if (brew.dryHop) {
                brew.hop_status = "Add Hops";
                log(brew, "READYTOADDHOPS", null);
            } else {
                log(brew, "READYTOKEG", null);
            }
        } else if (brew.dryHop && !brew.dryHopAck) {
            brew.dryHopAck = true;
            brew.hop_status = "Dry Hopping";
            log(brew, "ACK_DRY_HOP", null);
            log(brew, "READYTOKEG", null);
        } else {
            brew.isComplete = true;
            brew.dateFinished = new Date();
            brew.hop_status = "";
            log(brew, "BREW_END", null);
            Brewer brewer = brewers.get(brew.brewerId);
            if (!brewersLag && brewer != null && Integer.valueOf(brew.id).equals(brewer.currentBrewId)) {
                brewer.status = "idle";
                brewer.currentBrewId = null;
            }
            return "0";
        }
        return brew.currentZone;
    }

    /**
     * A BeerDroid (the seed's droid with this serial) that the account linked before, as POST brewer links one. Returns
     * the brewer's id; tests use it with finishedBrew for what the account's appliances did before the test.
     */
    public synchronized int linkedBrewer(String owner, String serial) {
        Brewer b = new Brewer();
        b.id = nextId++;
        b.name = "BeerDroid " + b.id;
        b.serialNumber = normalizeSerial(serial);
        b.dateCreated = b.dateLastContact = new Date();
        b.owner = owner;
        brewers.put(b.id, b);
        return b.id;
    }

    /**
     * The BeerDroid's part (the app never causes it): the brewer brews the recipe under the name the user gave it, as
     * POST brewer/{id}/brew and PUT brew/{id}/initial start it, and runs it to its end as advanceBrew moves it; the push
     * server then reports it as a completedBrew. Returns the brew's id.
     */
    public synchronized int finishedBrew(int brewerId, int recipeId, String name) {
        Brewer brewer = brewers.get(brewerId);
        Brew brew = new Brew();
        brew.id = nextId++;
        brew.owner = brewer.owner;
        brew.brewerId = brewer.id;
        brew.brewTagId = brew.id;
        brew.brewSequenceId = brewer.serialNumber + "-" + brew.id;
        brew.brewerFirmware = droids.get(brewer.serialNumber).firmware;
        brew.dateCreated = new Date();
        brew.type = "ale";
        brew.recipeId = recipeId;
        brew.customName = name;
        brew.profile = gson.fromJson(gson.toJson(recipes.get(recipeId).params), Profile.class);
        brews.put(brew.id, brew);
        log(brew, "BREW_START", null);
        brewer.status = "brew";
        brewer.currentBrewId = brew.id;
        while (!"0".equals(advanceBrew(brew.id))) {
        }
        return brew.id;
    }

    /**
     * The BeerDroids' part: whether they take up the brews the app requests. When not (as if off-line), a request is
     * accepted but the brew never starts, so the brewer reports no currentBrewId.
     */
    public synchronized void droidsTakeUpBrews(boolean takeUp) {
        droidsTakeUpBrews = takeUp;
    }

    /** Whether a brewer goes on reporting a brew that has ended as its current one, as a server that updates it late does (for tests). */
    public synchronized void brewersLag(boolean lag) {
        brewersLag = lag;
    }

    // ---- kegs and shelf ------------------------------------------------------------------------------------------

    private void addKeg(HttpExchange ex, Matcher m, Session s) throws Exception {
        JsonObject body = json(ex);
        Keg k = new Keg();
        k.name = text(body, "name");
        k.createdAt = date(body, "createdAt");
        k.endDate = date(body, "endDate");
        k.id = nextId++;
        k.owner = s.sub;
        kegs.put(k.id, k);
        ok(ex, k);
    }

    private void updateKeg(HttpExchange ex, Matcher m, Session s) throws Exception {
        Keg k = owned(kegs, m, s);
        JsonObject body = json(ex);
        String name = text(body, "name");
        k.endDate = date(body, "endDate");
        k.name = name;
        ok(ex, true);
    }

    private static final List<String> SHELF_STATES = List.of("deliver", "brewed", "normal", "");

    /** Puts a recipe on an account's shelf (the app's POST shelf, and an order in the store, "deliver"). */
    synchronized int addToShelf(String owner, int recipeId, String state) {
        ShelfRecipe r = new ShelfRecipe();
        r.id = nextId++;
        r.createdAt = new Date();
        r.state = state;
        r.recipe = recipes.get(recipeId);
        r.owner = owner;
        shelf.put(r.id, r);
        return r.id;
    }

    private void addShelfRecipe(HttpExchange ex, Matcher m, Session s) throws Exception {
        JsonObject body = json(ex);
        int recipeId = integer(body, "recipeId");
        String state = text(body, "state");
        if (!recipes.containsKey(recipeId)) throw new Refused(NOT_FOUND, "no recipe has this id");
        if (!SHELF_STATES.contains(state)) throw new Refused(BAD_REQUEST, "unknown state");
        ok(ex, addToShelf(s.sub, recipeId, state));
    }

    private void updateShelfRecipe(HttpExchange ex, Matcher m, Session s) throws Exception {
        ShelfRecipe r = owned(shelf, m, s);
        String state = text(json(ex), "state");
        if (!SHELF_STATES.contains(state)) throw new Refused(BAD_REQUEST, "unknown state");
        r.state = state;
        ok(ex, true);
    }

    /** The recipe catalogue, for the store's pages. */
    synchronized List<Recipe> recipes() {
        return Collections.unmodifiableList(new ArrayList<>(recipes.values()));
    }
}
