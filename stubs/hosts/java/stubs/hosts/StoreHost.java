// Stand-in for the web store (storeHost, Magento-like pages behind HTTP Basic): its SAML service provider ACS that
// starts a store session (cookie), the customer account / login / logout pages, store, contact and 101 pages, the
// BrewPrint (recipe) pages with an order button that puts the recipe on the shelf as "deliver", the checkout success
// page, and the recipe images as a blank PNG.
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

/**
 * Serves the store's pages behind one fixed HTTP Basic account and starts a store session only
 * when the auth host accepts a SAML response posted to the ACS path. The session id travels as a
 * cookie and is mapped in memory to the signed-in account. Buying is a single POST that checks the
 * recipe id against the REST host's recipes, puts the recipe on the buyer's shelf as "deliver" and
 * redirects to the success page, with no cart or payment step in between as a Magento checkout
 * has.
 */
public final class StoreHost {
    /** The store's HTTP Basic credentials; appConfig.json's storeUsername/storePassword must equal them. */
    public static final String STORE_USERNAME = "store-preview";
    public static final String STORE_PASSWORD = "preview-only";

    static final String ENTITY_ID = Hosts.STORE_URL + "/simplesaml/module.php/saml/sp/metadata.php/saml";
    static final String ACS_PATH = "/simplesaml/module.php/saml/sp/saml2-acs.php/saml";
    private static final String COOKIE = "frontend";
    private static final String REGION = "/(au|us)";

    private final AuthHost auth;
    private final RestHost rest;
    /** store session id -> the signed-in account */
    private final Map<String, AuthHost.Account> sessions = new HashMap<>();
    private final byte[] blankPng;

    StoreHost(AuthHost auth, RestHost rest) throws Exception {
        this.auth = auth;
        this.rest = rest;
        // Every recipe image request gets this one 200 by 200 white PNG, whatever the slug, where
        // a real store serves each product's own picture.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) image.setRGB(x, y, 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        blankPng = out.toByteArray();
    }

    HttpHandler router() {
        Http.Router pages = new Http.Router()
                .on("POST", ACS_PATH, this::acs)
                .on("GET", REGION + "/customer/account/login/?", this::loginPage)
                .on("GET", REGION + "/customer/account/?", this::accountPage)
                .on("GET", REGION + "/customer/account/logout/?", this::logout)
                .on("GET", REGION + "/customer/account/logoutSuccess/?", (ex, m) -> Http.send(ex, 200, "text/html",
                        Http.page("You are signed out", "<p><a href=\"/" + m.group(1) + "/store/\">Continue shopping</a></p>")))
                .on("GET", REGION + "/store/?", this::storePage)
                .on("GET", REGION + "/contact/?", (ex, m) -> Http.send(ex, 200, "text/html",
                        Http.page("Contact us", "<p>Email <a href=\"mailto:support@example.com\">support@example.com</a> or call <a href=\"tel:+10000000000\">+1 000 000 0000</a>.</p>")))
                .on("GET", "/101/?", (ex, m) -> Http.send(ex, 200, "text/html",
                        Http.page("BeerDroid 101", "<p>Getting started with your BeerDroid: join its WiFi, link it in the app, pick a BrewPrint and start brewing.</p>")))
                .on("GET", "/brewprints/([a-z0-9-]+)\\.html", this::recipePage)
                .on("POST", REGION + "/checkout/cart/add/(\\d+)/?", this::order)
                .on("GET", REGION + "/checkout/onepage/success/?", (ex, m) -> Http.send(ex, 200, "text/html",
                        Http.page("Thank you for your purchase!", "<p>Your order is on its way; it shows on your shelf in the app as on order.</p>")))
                .on("GET", "/media/brewprints/[a-z0-9-]+\\.png", (ex, m) -> Http.send(ex, 200, "image/png", blankPng));
        return ex -> {
            if (Http.basicAuth(ex, STORE_USERNAME, STORE_PASSWORD)) {
                pages.handle(ex);
                return;
            }
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Restricted " + Hosts.HOST + "\"");
            Http.send(ex, 401, "text/html", Http.page("401 Authorization Required", "<p>This server could not verify that you are authorized.</p>"));
            ex.close();
        };
    }

    private synchronized AuthHost.Account session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith(COOKIE + "=")) {
                AuthHost.Account account = sessions.get(cookie.substring(COOKIE.length() + 1));
                if (account != null) return account;
            }
        }
        return null;
    }

    /** The SP's assertion consumer service: a SAMLResponse issued for the store starts a session. */
    private synchronized void acs(HttpExchange ex, Matcher m) throws Exception {
        Map<String, String> form = Http.form(Http.body(ex));
        AuthHost.Account account = auth.consume(form.get("SAMLResponse"), ENTITY_ID);
        if (account == null) {
            Http.send(ex, 403, "text/html", Http.page("Unable to sign in", "<p>The sign-in response was not accepted.</p>"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Secure; HttpOnly");
        String relayState = form.get("RelayState");
        Http.redirect(ex, relayState != null && relayState.startsWith(Hosts.STORE_URL + "/") ? relayState : "/us/customer/account/");
    }

    private void loginPage(HttpExchange ex, Matcher m) throws Exception {
        if (session(ex) != null) {
            Http.redirect(ex, "/" + m.group(1) + "/customer/account/");
            return;
        }
        String sso = Hosts.AUTH_URL + "/simplesaml/saml2/idp/SSOService.php?spentityid=" + java.net.URLEncoder.encode(ENTITY_ID, "UTF-8");
        Http.send(ex, 200, "text/html", Http.page("Customer Login", "<p><a href=\"" + Http.escape(sso) + "\">Sign in with your BeerDroid account</a></p>"));
    }

    private void accountPage(HttpExchange ex, Matcher m) throws Exception {
        AuthHost.Account account = session(ex);
        if (account == null) {
            Http.redirect(ex, "/" + m.group(1) + "/customer/account/login/");
            return;
        }
        Http.send(ex, 200, "text/html", Http.page("My Account", "<p>Signed in as " + Http.escape(account.email) + "</p>\n"
                + "<p><a href=\"/" + m.group(1) + "/customer/account/logout/\">Sign out</a></p>"));
    }

    private synchronized void logout(HttpExchange ex, Matcher m) throws Exception {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=")) sessions.remove(cookie.substring(COOKIE.length() + 1));
            }
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=deleted; Path=/; Max-Age=0; Secure; HttpOnly");
        Http.redirect(ex, "/" + m.group(1) + "/customer/account/logoutSuccess/");
    }

    private void storePage(HttpExchange ex, Matcher m) throws Exception {
        StringBuilder list = new StringBuilder("<ul>\n");
        for (RestHost.Recipe r : rest.recipes()) {
            list.append("<li><a href=\"/brewprints/").append(r.slug).append(".html?region=").append(m.group(1)).append("\">")
                    .append(Http.escape(r.name)).append("</a></li>\n");
        }
        Http.send(ex, 200, "text/html", Http.page("BrewPrints", list + "</ul>"));
    }

    private RestHost.Recipe recipe(String slug) {
        for (RestHost.Recipe r : rest.recipes()) {
            if (r.slug.equals(slug)) return r;
        }
        return null;
    }

    private void recipePage(HttpExchange ex, Matcher m) throws Exception {
        RestHost.Recipe r = recipe(m.group(1));
        if (r == null) {
            Http.send(ex, 404, "text/html", Http.page("Page not found", ""));
            return;
        }
        String region = "au".equals(Http.query(ex).get("region")) ? "au" : "us";
        Http.send(ex, 200, "text/html", Http.page(r.name, "<img src=\"" + Http.escape(r.imageURL) + "\" alt=\"\">\n"
                + "<p>Ferment at " + r.params.zone2 / 10 + " &deg;C" + (r.params.dryHop ? ", dry hopped" : "") + ".</p>\n"
                + "<form method=\"post\" action=\"/" + region + "/checkout/cart/add/" + r.id + "/\"><button type=\"submit\">Buy</button></form>"));
    }

    /** Buying a BrewPrint puts it on the buyer's shelf as on order ("deliver"). */
    private void order(HttpExchange ex, Matcher m) throws Exception {
        AuthHost.Account account = session(ex);
        if (account == null) {
            Http.redirect(ex, "/" + m.group(1) + "/customer/account/login/");
            return;
        }
        int recipeId = Integer.parseInt(m.group(2));
        boolean known = rest.recipes().stream().anyMatch(r -> r.id == recipeId);
        if (!known) {
            Http.send(ex, 404, "text/html", Http.page("Product not found", ""));
            return;
        }
        rest.addToShelf(account.sub(), recipeId, "deliver");
        Http.redirect(ex, "/" + m.group(1) + "/checkout/onepage/success/");
    }
}
