/*
 * Keeps the user's session in private SharedPreferences: the username in plain text, the password
 * encrypted with Conceal and Base64-encoded, and an API token. login authenticates against the
 * API, stores the credentials and token, then revalidates the store web login, which keeps its
 * cookies in the WebView CookieManager. revalidate logs in again with the stored credentials, or
 * broadcasts a logout when there are none. clearCredentials wipes cookies, stored values and the
 * push alias. While one store login is running, later callers share it instead of starting
 * another.
 */
package com.fentazo.app.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.fentazo.app.R
import com.fentazo.app.data.SessionStoreKt.BART_LOGOUT_INTENT_ACTION
import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.network.WebviewCookieHandler
import com.fentazo.app.network.auth.APIAuthenticator
import com.fentazo.app.network.auth.Authenticator.Credential
import com.fentazo.app.network.auth.StoreAuthenticator
import com.fentazo.app.push.ESPushManager
import com.fentazo.app.rx.RetryWithDelayKt.retryWithDelay
import com.fentazo.app.rx.then
import com.fentazo.app.util.LocaleSettings
import com.facebook.android.crypto.keychain.AndroidConceal
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain
import com.facebook.crypto.Crypto
import com.facebook.crypto.CryptoConfig
import com.facebook.crypto.Entity
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class SessionStore(val context: Context) {

    private val prefs = context.getSharedPreferences(context.getString(R.string.default_shared_preference), Context.MODE_PRIVATE)
    /**
     * encrypt and decrypt use this crypto for the stored password, with a 256-bit key from a key
     * chain built on this context.
     */
    private val crypto = AndroidConceal.get().createDefaultCrypto(SharedPrefsBackedKeyChain(context, CryptoConfig.KEY_256))

    /**
     * Holds the store login that is currently running. It is set when a login starts and reset to
     * null when the upstream chain is unsubscribed, so the next call starts a fresh request.
     */
    private var currentStoreValidatorSingle: Single<Unit>? = null
    private val storeLoginScheduler = AndroidSchedulers.mainThread()
    /**
     * Deferred so the credentials and the running request are checked at each subscription rather
     * than once at construction. subscribeOn makes that check run on the main thread.
     */
    private val storeLoginSingle = Single.defer {
        val credentials = getCredentials()
        when {
            credentials == null -> Single.error(Throwable("Credentials expired, login required"))
            currentStoreValidatorSingle != null -> {
                Log.i(SessionStore::class.java.name, "Reusing existing store login request")
                currentStoreValidatorSingle!!
            }
            else -> {
                Log.i(SessionStore::class.java.name, "Starting store login request")
                val cm = CookieManager.getInstance()
                // Drops session cookies first, so the store login does not start from an older
                // session.
                cm.removeSessionCookie()
                val cookieHandler = WebviewCookieHandler(cm)
                val authUrl = LocaleSettings.getStoreUrl(R.id.url_login_account_settings, context)
                // The retry count passed here is Int.MAX_VALUE, so network errors are retried with
                // no practical limit while anyone stays subscribed.
                currentStoreValidatorSingle = retryWithDelay(StoreAuthenticator(authUrl, { cookieHandler }).authenticate(credentials)
                        .observeOn(storeLoginScheduler)
                        .doOnSuccess {
                            // Before Lollipop, cookies are persisted through CookieSyncManager.
                            // Later versions flush CookieManager directly.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                CookieSyncManager.getInstance().sync()
                            } else {
                                cm.flush()
                            }
                            Log.i(SessionStore::class.java.name, "Saved cookies for store")
                        }
                        .onErrorReturn {
                            // Network errors are rethrown to retryWithDelay, which waits 5 seconds
                            // between attempts. Any other failure clears the stored credentials and
                            // gives null, which the map below turns into the failed store login.
                            when (it) {
                                is ConnectException, is InterruptedIOException, is UnknownHostException -> {
                                    Log.i(SessionStore::class.java.name, "Network error reauthenticating store")
                                    throw it // Allow network failures to propagate
                                }
                                else -> {
                                    clearCredentials()
                                    null
                                }
                            }
                        }, Int.MAX_VALUE, 5, TimeUnit.SECONDS)
                        .doOnUnsubscribe {
                            currentStoreValidatorSingle = null
                        }
                        .map { it ?: throw Throwable("Store login failed, login required"); Unit }
                        .toObservable()
                        .replay()
                        .refCount()
                        .share()
                        .toSingle()
                        .observeOn(AndroidSchedulers.mainThread())
                // The same shared Single is stored for later callers and returned to this one.
                // replay and refCount let concurrent subscribers share one authentication.
                currentStoreValidatorSingle
            }
        }
    }.subscribeOn(storeLoginScheduler)

    /**
     * The credentials and token are stored only after API authentication succeeds, on the main
     * thread, and before the store revalidation starts.
     */
    fun login(username: String, password: String): Single<Unit> {
        return APIAuthenticator()
                .authenticate(Credential(username, password))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    setCredentials(Credential(username, password))
                    setAuthToken(it)
                }
                .then {
                    // Revalidate store login. If store login fails, bail
                    revalidateStore()
                }
    }

    /**
     * With no usable stored credentials, this broadcasts a logout and fails. Otherwise it reruns
     * the full login with the stored username and decrypted password.
     */
    fun revalidate(): Single<Unit> {
        return if (getCredentials() == null) {
            broadcastLogoutIntent()

            Single.error<Unit>(Throwable("Credentials expired, login required"))
        } else {
            // getCredentials returned non-null, so both values were present at that check.
            login(getUsername()!!, getPassword()!!)
        }
    }

    /**
     * Subscribing once with empty handlers starts the store login even if the caller never
     * subscribes. The returned Single then reuses that running request through
     * currentStoreValidatorSingle.
     */
    fun revalidateStore(): Single<Unit> {
        storeLoginSingle.subscribe({}, {})
        return storeLoginSingle
    }

    private fun broadcastLogoutIntent() {
        val intent = Intent(BART_LOGOUT_INTENT_ACTION)

        // Indicate we need to log out
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Reverses encrypt: it Base64-decodes the text, then decrypts it under the same entity name.
     * Any failure is logged and gives null, which getCredentials treats as having no credentials.
     */
    private fun decrypt(obscuredContent: String, encryptionEntity: String): String? {
        return try {
            val decodeBase64 = Base64.decode(obscuredContent, Base64.DEFAULT)
            val decrypt = crypto.decrypt(decodeBase64, Entity.create(encryptionEntity))
            String(decrypt)
        } catch (e: Exception) {
            Log.e(SessionStore::class.java.name, "Error decrypting with Conceal", e)
            null
        }
    }

    /**
     * Encrypts the string's UTF-8 bytes under the named entity, then Base64-encodes them so they
     * fit in a preference string. Any exception, including null content, is logged and gives null.
     */
    private fun encrypt(content: String?, entity: String): String? {
        return try {
            val encrypted = crypto.encrypt(content!!.toByteArray(), Entity.create(entity))
            Base64.encodeToString(encrypted, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.e(SessionStore::class.java.name, "Error encrypting with Conceal", e)
            null
        }
    }

    private fun getPassword(): String? = prefs.getString(PREF_PASSWORD, null)?.let { decrypt(it, ENTITY_PASSWORD) }

    private fun getUsername(): String? = prefs.getString(PREF_USERNAME, null)

    fun getAuthToken(): APIAuthenticator.Token? = prefs.getString(PREF_TOKEN, null)?.let { APIAuthenticator.Token(it) }

    /**
     * Returns a credential only when the username is present and the password is both present and
     * decryptable. Otherwise it returns null, which revalidate and the store login treat as login
     * required.
     */
    fun getCredentials(): Credential? {
        val username = getUsername()
        val password = getPassword()
        return if (username != null && password != null) Credential(username, password) else null
    }

    /**
     * apply saves the token asynchronously, while setCredentials uses commit, which writes
     * synchronously.
     */
    fun setAuthToken(token: APIAuthenticator.Token) = prefs.edit().putString(PREF_TOKEN, token.token).apply()

    fun setCredentials(credential: Credential) {
        val cookieManager = CookieManager.getInstance()
        // Removing every cookie before saving new credentials keeps the previous session's cookies
        // out of the next store login.
        cookieManager.removeAllCookie()
        val encryptedPassword = encrypt(credential.password, ENTITY_PASSWORD)
        prefs.edit().putString(PREF_USERNAME, credential.username).putString(PREF_PASSWORD, encryptedPassword).commit()
    }

    fun clearCredentials() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        // Checked before removal, so the logout broadcast goes out only when there was a session
        // to end. A repeated call finds no credentials and sends nothing.
        val hadCredentials = getCredentials() != null

        prefs.edit().remove(PREF_USERNAME).remove(PREF_PASSWORD).remove(PREF_TOKEN).apply()

        val esPushManager = ESPushManager.init(context, ConfigHelper.getPushServerFile())
        // The push alias is cleared whether or not credentials existed.
        esPushManager.setAlias(null)

        if (hadCredentials) {
            broadcastLogoutIntent()
        }
    }

    companion object {
        private const val PREF_USERNAME = "PREF_USERNAME"
        private const val PREF_PASSWORD = "PREF_PASSWORD"
        private const val PREF_TOKEN = "TOKEN"

        private const val ENTITY_PASSWORD = "entity_password"
    }
}
