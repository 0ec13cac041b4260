// Stand-in for the auth host (authHost, a simpleSAMLphp identity provider): the SSO redirect to the user/password
// form, the form post answering an auto-post form with SAMLResponse for the REST ("BART-REST") and store service
// providers, and the self-register pages (create account, forgotten password). Accounts are kept in memory.
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuthHost {
    /** The one configured account (more can be added through the create-account page). */
    public static final String ACCOUNT_EMAIL = "brewer@example.com";
    public static final String ACCOUNT_PASSWORD = "hops-and-malt";

    /** A user of the identity provider; sub is the SAML NameID, which the REST side reports as UserSession.sub. */
    public static final class Account {
        public final int id;
        public final String email;
        final String password;

        Account(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        public String sub() {
            return email;
        }
    }

    private static final String BASE = "/simplesaml";
    private static final String LOGIN_PATH = BASE + "/module.php/core/loginuserpass.php";

    private final Map<String, Account> accounts = new HashMap<>();
    /** AuthState -> service provider entity id of a login in progress. */
    private final Map<String, String> authStates = new HashMap<>();
    /** Response ID -> [account, audience, expiry] of each SAMLResponse issued and not yet consumed. */
    private final Map<String, Object[]> issued = new HashMap<>();
    /** Entity id -> assertion consumer service URL of the known service providers. */
    private final Map<String, String> serviceProviders = new HashMap<>();

    AuthHost() {
        accounts.put(ACCOUNT_EMAIL, new Account(1, ACCOUNT_EMAIL, ACCOUNT_PASSWORD));
        serviceProviders.put(RestHost.ENTITY_ID, Hosts.REST_URL + RestHost.ACS_PATH);
        serviceProviders.put(StoreHost.ENTITY_ID, Hosts.STORE_URL + StoreHost.ACS_PATH);
    }

    /** The identity provider no longer serves the store (its service provider entry is gone), for tests. */
    public synchronized void forgetStore() {
        serviceProviders.remove(StoreHost.ENTITY_ID);
    }

    Http.Router router() {
        return new Http.Router()
                .on("GET", BASE + "/saml2/idp/SSOService\\.php", this::sso)
                .on("GET", LOGIN_PATH, this::loginForm)
                .on("POST", LOGIN_PATH, this::login)
                .on("GET", BASE + "/module.php/selfregister/newUser\\.php", (ex, m) -> Http.send(ex, 200, "text/html", newUserPage("")))
                .on("POST", BASE + "/module.php/selfregister/newUser\\.php", this::newUser)
                .on("GET", BASE + "/module.php/selfregister/lostPassword\\.php", (ex, m) -> Http.send(ex, 200, "text/html", lostPasswordPage()))
                .on("POST", BASE + "/module.php/selfregister/lostPassword\\.php", this::lostPassword);
    }

    /** SP-initiated sign-in: a known service provider is sent on to the user/password form. */
    private synchronized void sso(HttpExchange ex, Matcher m) throws Exception {
        String sp = Http.query(ex).get("spentityid");
        if (sp == null || !serviceProviders.containsKey(sp)) {
            Http.send(ex, 400, "text/html", errorPage("METADATANOTFOUND", "Unknown service provider: " + sp));
            return;
        }
        String authState = "_" + UUID.randomUUID().toString().replace("-", "");
        authStates.put(authState, sp);
        Http.redirect(ex, LOGIN_PATH + "?AuthState=" + authState);
    }

    private synchronized void loginForm(HttpExchange ex, Matcher m) throws Exception {
        String authState = Http.query(ex).get("AuthState");
        if (authState == null || !authStates.containsKey(authState)) {
            Http.send(ex, 400, "text/html", errorPage("NOSTATE", "State information lost"));
            return;
        }
        Http.send(ex, 200, "text/html", loginPage(authState, false));
    }

    /** The form post: a wrong password shows the form again, the right one the auto-post form with SAMLResponse. */
    private synchronized void login(HttpExchange ex, Matcher m) throws Exception {
        Map<String, String> form = Http.form(Http.body(ex));
        String authState = form.get("AuthState");
        String sp = authState == null ? null : authStates.get(authState);
        if (sp == null) {
            Http.send(ex, 400, "text/html", errorPage("NOSTATE", "State information lost"));
            return;
        }
        Account account = accounts.get(form.getOrDefault("username", "").trim().toLowerCase());
        if (account == null || !account.password.equals(form.get("password"))) {
            Http.send(ex, 200, "text/html", loginPage(authState, true));
            return;
        }
        authStates.remove(authState);
        String acs = serviceProviders.get(sp);
        String responseId = "_" + UUID.randomUUID().toString().replace("-", "");
        issued.put(responseId, new Object[]{account, sp, System.currentTimeMillis() + 5 * 60_000L});
        String now = Instant.now().toString();
        // The response and its assertion carry no signature and no NotBefore or NotOnOrAfter
        // conditions, unlike what simpleSAMLphp issues by default; here the five-minute lifetime
        // exists only in the issued map.
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"" + responseId + "\" Version=\"2.0\" IssueInstant=\"" + now + "\" Destination=\"" + acs + "\">"
                + "<saml:Issuer>" + Hosts.AUTH_URL + BASE + "/saml2/idp/metadata.php</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion ID=\"" + responseId + "a\" Version=\"2.0\" IssueInstant=\"" + now + "\">"
                + "<saml:Subject><saml:NameID>" + Http.escape(account.sub()) + "</saml:NameID></saml:Subject>"
                + "<saml:Conditions><saml:AudienceRestriction><saml:Audience>" + Http.escape(sp) + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
                + "<saml:AttributeStatement><saml:Attribute Name=\"email\"><saml:AttributeValue>" + Http.escape(account.email)
                + "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";
        String samlResponse = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
        Http.send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>POST data</title></head>\n"
                + "<body onload=\"document.getElementsByTagName('input')[0].click();\">\n"
                + "<noscript><p><strong>Note:</strong> Since your browser does not support JavaScript, you must press the button below once to proceed.</p></noscript>\n"
                + "<form method=\"post\" action=\"" + Http.escape(acs) + "\">\n"
                + "<input type=\"submit\" style=\"display:none;\" />\n"
                + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + samlResponse + "\" />\n"
                + "<noscript><button type=\"submit\" class=\"btn\">Submit</button></noscript>\n"
                + "</form>\n</body></html>\n");
    }

    /**
     * Checks a SAMLResponse posted to a service provider's ACS: one this provider issued for that audience, not used
     * before and not expired. Returns its account, or null.
     */
    synchronized Account consume(String samlResponse, String audience) {
        if (samlResponse == null) return null;
        String xml;
        try {
            xml = new String(Base64.getDecoder().decode(samlResponse.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Acceptance is a lookup of the response ID in this identity provider's own issued map,
        // which makes the response single-use and audience-bound; in SAML the service provider
        // checks the signature and conditions itself and does not call back to the identity
        // provider.
        Matcher id = Pattern.compile("<samlp:Response [^>]*ID=\"([^\"]+)\"").matcher(xml);
        Object[] entry = id.find() ? issued.get(id.group(1)) : null;
        if (entry == null || !audience.equals(entry[1]) || System.currentTimeMillis() > (Long) entry[2]) return null;
        issued.remove(id.group(1));
        return (Account) entry[0];
    }

    private synchronized void newUser(HttpExchange ex, Matcher m) throws Exception {
        Map<String, String> form = Http.form(Http.body(ex));
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String password = form.getOrDefault("password", "");
        String error = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "Please enter a valid email address.";
        else if (password.length() < 8) error = "The password must have at least 8 characters.";
        else if (!password.equals(form.get("password2"))) error = "The passwords do not match.";
        else if (accounts.containsKey(email)) error = "An account with this email address already exists.";
        if (error != null) {
            Http.send(ex, 200, "text/html", newUserPage(error));
            return;
        }
        accounts.put(email, new Account(accounts.size() + 1, email, password));
        Http.send(ex, 200, "text/html", Http.page("Account created", "<p>The account " + Http.escape(email) + " has been created. You can now sign in in the app.</p>"));
    }

    private synchronized void lostPassword(HttpExchange ex, Matcher m) throws Exception {
        // This stub only shows the confirmation page: it sends no email and leaves the account
        // unchanged, whereas simpleSAMLphp's selfregister module mails a reset link.
        String email = Http.form(Http.body(ex)).getOrDefault("email", "").trim();
        Http.send(ex, 200, "text/html", Http.page("Lost password", "<p>If an account exists for " + Http.escape(email)
                + ", an email with a link to reset its password has been sent.</p>"));
    }

    private static String loginPage(String authState, boolean wrongPassword) {
        return Http.page("Enter your username and password",
                (wrongPassword ? "<div class=\"error\"><p>Incorrect username or password.</p></div>\n" : "")
                        + "<form action=\"loginuserpass.php\" method=\"post\" name=\"f\">\n"
                        + "<p>Username <input type=\"text\" name=\"username\" /></p>\n"
                        + "<p>Password <input type=\"password\" name=\"password\" /></p>\n"
                        + "<input type=\"hidden\" name=\"AuthState\" value=\"" + Http.escape(authState) + "\" />\n"
                        + "<p><button type=\"submit\">Login</button></p>\n</form>\n"
                        + "<p><a href=\"" + BASE + "/module.php/selfregister/lostPassword.php\">Lost password?</a></p>");
    }

    private static String newUserPage(String error) {
        return Http.page("Create an account",
                (error.isEmpty() ? "" : "<div class=\"error\"><p>" + Http.escape(error) + "</p></div>\n")
                        + "<form action=\"newUser.php\" method=\"post\">\n"
                        + "<p>Email <input type=\"email\" name=\"email\" /></p>\n"
                        + "<p>Password <input type=\"password\" name=\"password\" /></p>\n"
                        + "<p>Repeat password <input type=\"password\" name=\"password2\" /></p>\n"
                        + "<p><button type=\"submit\">Create account</button></p>\n</form>");
    }

    private static String lostPasswordPage() {
        return Http.page("Lost password", "<form action=\"lostPassword.php\" method=\"post\">\n"
                + "<p>Email <input type=\"email\" name=\"email\" /></p>\n"
                + "<p><button type=\"submit\">Send reset link</button></p>\n</form>");
    }

    /** simpleSAMLphp's error page, which carries the error code in a meta tag. */
    private static String errorPage(String code, String message) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"errorcode\" content=\"" + code + "\">"
                + "<title>Error</title></head>\n<body><h1>Error</h1><p>" + Http.escape(message) + "</p></body></html>\n";
    }
}
