// Stand-in for the ESPush server (pushServerUrl in assets/push.properties, push/ESPushManager.java): device
// registration POST /android-devices/{regId}/, alias POST /android-devices/{regId}/alias/{alias}/ and
// DELETE /android-devices/{regId}/alias/, each answering {"error_code", "message"}; a request whose Bearer HS256 JWT
// does not verify with the shared pushServerKey is refused (401). Registrations are kept in memory.
package stubs.hosts;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.SignedJWT;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class PushHost {
    /** The key the server shares with the app; push.properties' pushServerKey must equal it. */
    public static final String PUSH_SERVER_KEY = "stub-push-server-key-0123456789abcdef0123456789";

    /** regId -> alias ("" when none) of each registered device. */
    private final Map<String, String> devices = new LinkedHashMap<>();

    Http.Router router() {
        return new Http.Router()
                .on("POST", "/android-devices/([^/]+)/", (ex, m) -> {
                    if (!authorized(ex)) return;
                    synchronized (this) {
                        devices.putIfAbsent(Http.decode(m.group(1)), "");
                    }
                    answer(ex, 0, "device registered");
                })
                .on("POST", "/android-devices/([^/]+)/alias/([^/]+)/", (ex, m) -> alias(ex, m, Http.decode(m.group(2))))
                .on("DELETE", "/android-devices/([^/]+)/alias/", (ex, m) -> alias(ex, m, ""));
    }

    private void alias(HttpExchange ex, Matcher m, String alias) throws Exception {
        if (!authorized(ex)) return;
        String regId = Http.decode(m.group(1));
        synchronized (this) {
            if (!devices.containsKey(regId)) {
                answer(ex, 404, "device not registered");
                return;
            }
            devices.put(regId, alias);
        }
        answer(ex, 0, alias.isEmpty() ? "alias removed" : "alias set");
    }

    /** Checks the Bearer JWT: HS256, signed with the shared key, with an issue time; answers 401 otherwise. */
    private boolean authorized(HttpExchange ex) throws Exception {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        boolean valid = false;
        if (header != null && header.startsWith("Bearer ")) {
            try {
                SignedJWT jwt = SignedJWT.parse(header.substring(7).trim());
                valid = JWSAlgorithm.HS256.equals(jwt.getHeader().getAlgorithm())
                        && jwt.verify(new MACVerifier(PUSH_SERVER_KEY))
                        && jwt.getJWTClaimsSet().getIssueTime() != null;
            } catch (Exception e) {
                valid = false;
            }
        }
        if (!valid) answer(ex, 401, "invalid or missing token");
        return valid;
    }

    private static void answer(HttpExchange ex, int errorCode, String message) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", errorCode);
        body.addProperty("message", message);
        Http.send(ex, errorCode == 401 ? 401 : 200, "application/json", body.toString());
    }

    /** The registered devices and their aliases ("" for none), for tests. */
    public synchronized Map<String, String> devices() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(devices));
    }
}
