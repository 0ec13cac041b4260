package com.fentazo.app.shadows;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no JavaScript: this is its usual shadow that also remembers the last WebView that
 * loaded a page, so that a test can play that page's part through the JavaScript interfaces the app added.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    private static WebView last;
    private static String lastPage;
    @RealObject
    private WebView real;

    /** Takes the last WebView that loaded a page, if its URL starts with the prefix; otherwise null. */
    public static WebView lastLoading(String prefix) {
        WebView page = lastPage != null && lastPage.startsWith(prefix) ? last : null;
        if (page != null) last = null;
        if (page != null) lastPage = null;
        return page;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("javascript:")) {
            last = real;
            lastPage = url;
        }
    }

    @Resetter
    public static void reset() {
        ShadowWebView.reset();
        last = null;
        lastPage = null;
    }
}
