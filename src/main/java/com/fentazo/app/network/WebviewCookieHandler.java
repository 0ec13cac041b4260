/*
 * Bridges java.net cookie handling to the Android WebView cookie store, so HTTP calls and WebViews
 * share one set of cookies. get reads the stored cookie string for a URI and returns it as a
 * single Cookie header. put writes every Set-Cookie or Set-Cookie2 value from a response into the
 * same store.
 */
package com.fentazo.app.network;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebviewCookieHandler extends CookieHandler {
    private CookieManager webviewCookieManager;

    public WebviewCookieHandler(CookieManager cookieManager) {
        // A null manager falls back to the process-wide WebView CookieManager.
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        this.webviewCookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        String url = uri.toString();
        String cookie = this.webviewCookieManager.getCookie(url);
        // Even with no stored cookie, the result still has a Cookie header, with an empty value.
        if (cookie == null) {
            cookie = "";
        }
        HashMap value = new HashMap();
        value.put("Cookie", Arrays.asList(new String[]{cookie}));
        return value;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header names match case-insensitively, so "set-cookie" is also handled.
            if (headerKey.equalsIgnoreCase("Set-Cookie") || headerKey.equalsIgnoreCase("Set-Cookie2")) {
                for (String headerValue : responseHeaders.get(headerKey)) {
                    this.webviewCookieManager.setCookie(url, headerValue);
                }
            }
        }
    }
}
