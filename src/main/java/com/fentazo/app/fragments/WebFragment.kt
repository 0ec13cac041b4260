/*
 * Hosts an in-app browser that loads the URL and title passed in through its arguments, reports
 * page load progress to a hosting BaseNetworkActivity, and through isEnabled steps back through
 * page history. A WebViewClient intercepts each navigation: phone and mail links go to other apps,
 * logout links clear the stored session, and login pages trigger a session revalidation followed
 * by a reload. Every other link loads normally. Store-host HTTP auth challenges are answered with
 * configured credentials, and a share action is shown only while urlFilter accepts the last
 * intercepted link.
 */
package com.fentazo.app.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.R
import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.data.SessionStore
import com.fentazo.app.util.BooleanSource
import com.fentazo.app.util.BrewUtils
import rx.functions.Action1
import java.net.URL
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein

class WebFragment : BaseFragment(), BooleanSource {

    override fun isGranted(): Boolean? =
        true

    override fun getTitle(): String? =
        pageTitle

    private var pageTitle: String = ""

    lateinit var webView: WebView

    private var shareEnabled = false

    private var closeOnError = false

    /**
     * Resolved through the injector; handleUrl uses it to clear credentials on logout and to
     * revalidate the session on login pages.
     */
    val sessionStore: SessionStore by injector.register(InjectedInstance<SessionStore>(Kodein.Bind(SessionStore::class.java, null)))

    // decides whether the share action is offered for a loaded URL
    var urlFilter: (String) -> Boolean = { false }

    private var url: String = ""

    /**
     * True when the link is the auth host's loginuserpass.php page, or when it ends in
     * customer/account/login with or without a trailing slash. A link that java.net.URL cannot
     * parse throws here, and the catch in handleUrl turns that into a blocked load.
     */
    private fun isLoginRequest(url: String): Boolean {
        val u = URL(url)
        val authUrl = URL(ConfigHelper.getAuthHostUrl())
        if (u.host == authUrl.host && u.path.contains("loginuserpass.php")) {
            return true
        }
        return url.endsWith("customer/account/login") || url.endsWith("customer/account/login/")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SHARE) {
            startActivity(
                BrewUtils.createShareIntent(
                    getString(R.string.share_message_store_purchase)
                )
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses the WebView's own processing along with the fragment; onResume undoes this.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * The menu is cleared and rebuilt on every prepare, so the share item disappears as soon as
     * shareEnabled turns false; handleUrl calls invalidateOptionsMenu to trigger this.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        if (shareEnabled) {
            menu.add(Menu.NONE, MENU_SHARE, 0, "Share")?.setIcon(R.drawable.ic_share_white_24dp)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById<View>(R.id.web_view) as WebView
        webView.webChromeClient = ProgressChromeClient()
        webView.webViewClient = UrlWebViewClient()
        val settings = webView.settings
        settings.javaScriptEnabled = true

        // Credentials are stored for the store host under the realm "Restricted <host>";
        // onReceivedHttpAuthRequest also answers challenges from that host directly.
        val credentials: Pair<String, String>? = ConfigHelper.getStoreCredentials()
        if (credentials != null) {
            val user = credentials.first
            val pass = credentials.second
            val storeUrl = URL(ConfigHelper.getStoreHostUrl())
            webView.setHttpAuthUsernamePassword(
                storeUrl.host, "Restricted ${storeUrl.host}", user, pass
            )
        }

        // Appends the app's identifier to the WebView's default user agent.
        webView.settings.userAgentString += " com.fentazo.app"
        webView.loadUrl(url)
    }

    /**
     * Registers only if the hosting activity is a BaseNetworkActivity; onDetach resets its
     * progress to 0 and removes the registration.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val listenerActivity = activity as? BaseNetworkActivity
        listenerActivity?.addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val arguments: Bundle? = arguments
        if (arguments != null) {
            url = arguments.getString(ARGUMENT_URL) ?: ""
            pageTitle = arguments.getString(ARGUMENT_TITLE) ?: ""
            closeOnError = arguments.getBoolean(ARGUMENT_SHOULD_CLOSE_WHEN_ERROR_RECEIVED)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web, container, false)

    override fun onDetach() {
        super.onDetach()
        val listenerActivity = activity as? BaseNetworkActivity
        listenerActivity?.showProgress(0)
        listenerActivity?.removeListener(this)
    }

    /**
     * Goes back one page and reports true when history allows; at the first page nothing happens
     * and false is returned.
     */
    override fun isEnabled(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    inner class ProgressChromeClient : WebChromeClient() {
        /**
         * Forwards each progress value, from 0 to 100, to the activity's progress display.
         */
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            val listenerActivity = activity as? BaseNetworkActivity
            listenerActivity?.showProgress(newProgress)
        }
    }

    inner class UrlWebViewClient : WebViewClient() {

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return when {
                handleUrl(view, url) -> true
                else -> super.shouldOverrideUrlLoading(view, url)
            }
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return when {
                handleUrl(view, request?.url.toString()) -> true
                else -> super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // When the fragment was created with closeOnError, an error loading the page itself
            // finishes the whole activity; a failed image or other sub-resource does not.
            if (closeOnError && request?.isForMainFrame == true) {
                activity?.finish()
            }
        }

        /**
         * Supplies the configured credentials only when they exist and the challenging host
         * matches the store host, ignoring case; any other challenge gets the default handling.
         */
        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            val credentials = ConfigHelper.getStoreCredentials()
            if (credentials == null || !URL(ConfigHelper.getStoreHostUrl()).host.equals(host, ignoreCase = true)) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            } else {
                handler?.proceed(credentials.first, credentials.second)
            }
        }

        /**
         * Returns true when the WebView must not load s itself. Any exception, such as
         * java.net.URL rejecting a scheme it does not know, also returns true, so such a link is
         * dropped.
         */
        private fun handleUrl(c: WebView?, s: String): Boolean {
            try {
                // The page showing before this navigation, which a successful revalidation
                // reloads.
                val currentUrl: String? = c?.url
                when {
                    s.startsWith("tel:") -> { //dialer action
                        val myIntent: Intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(s)
                        )
                        startActivity(myIntent)
                        return true
                    }
                    s.startsWith("mailto:") -> { //Handle mailto: links
                        val myIntent =
                            Intent(Intent.ACTION_SENDTO).apply {
                                data = Uri.parse(s)
                            }
                        // A mail link with no app to handle it is still consumed, so the tap does
                        // nothing.
                        try {
                            startActivity(myIntent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    }
                    else -> {
                        // a logout link only clears the stored credentials and is not loaded
                        val path = URL(s).path
                        if (path.contains("customer/account/logout")) {
                            sessionStore.clearCredentials()
                            return true
                        }
                    }
                }
                // Only links that reach this point update the share state; tel, mailto and logout
                // links leave it unchanged.
                shareEnabled = urlFilter(s)
                activity?.invalidateOptionsMenu()
                if (isLoginRequest(s)) {
                    // The login page itself is not loaded. On success, CookieLoadAction reloads
                    // the page that was showing; on failure, the fragment's starting url is loaded
                    // instead.
                    sessionStore.revalidateStore().subscribe(
                        CookieLoadAction(currentUrl, c),
                        object : Action1<Throwable> {
                            override fun call(e: Throwable) {
                                Log.e(WebFragment::class.java.name, "Error authenticating", e)
                                c?.loadUrl(url)
                            }
                        }
                    )
                    return true
                }
                return false // allow webView to load the url as normal
            } catch (e: Exception) {
                return true
            }
        }
    }

    /**
     * A nested, not inner, class, so it keeps only the URL and view it is given; with a null view
     * it does nothing.
     */
    private class CookieLoadAction constructor (val url: String?, val view: WebView?) : Action1<Unit> {
        override fun call(aVoid: Unit) {
            Log.i(
                WebFragment::class.java.name,
                "Loading with cookie"
            )
            view?.loadUrl(url)
        }
    }

    companion object {

        /**
         * Packs the arguments that onCreate reads back; closeOnError defaults to false, so load
         * errors keep the activity open.
         */
        fun newInstance(url: String, title: String, closeOnError: Boolean = false): BaseFragment  {
            return WebFragment().apply {
                arguments = Bundle().apply {
                    putString(ARGUMENT_URL, url)
                    putString(ARGUMENT_TITLE, title)
                    putBoolean(ARGUMENT_SHOULD_CLOSE_WHEN_ERROR_RECEIVED, closeOnError)
                }
            }
        }

        private const val ARGUMENT_URL = "url"
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_SHOULD_CLOSE_WHEN_ERROR_RECEIVED = "shouldCloseWhenErrorReceived"
        /**
         * Item id of the share action, added in onPrepareOptionsMenu and matched in
         * onOptionsItemSelected.
         */
        private const val MENU_SHARE = 1
    }
}
