/*
 * Base activity for network-backed screens: it watches connectivity, puts up a blocking dialog
 * while offline and reports connection changes to an injected Dispatcher. Kodein lookups are
 * registered with `injector` when the activity is built, and they only get values once onCreate
 * injects the application's Kodein. The connectivity receiver lives from onStart to onStop, while
 * the logout receiver lives from onCreate to onDestroy and finishes the activity. The back button
 * is ignored while any registered BooleanSource is enabled.
 */
package com.fentazo.app.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.salomonbrys.kodein.Injected
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.android.KodeinAndroidKt
import com.fentazo.app.R
import com.fentazo.app.activities.SerialBeerDroidSetupActivity
import com.fentazo.app.data.SessionStoreKt.BART_LOGOUT_INTENT_ACTION
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.util.BooleanSource
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseNetworkActivity : AppCompatActivity() {
    val injector = KodeinInjector()
    val subscriptions = CompositeSubscription()
    /**
     * Non-null only while the offline dialog is up; this is what stops repeated offline checks
     * from stacking dialogs or notifying the dispatcher twice.
     */
    private var dialog: AlertDialog? = null
    private val listeners = ArrayList<BooleanSource>()

    // Resolves the generic Dispatcher type and registers its injection with the injector
    private val dispatcherInjection = run {
        var type: Type = DispatcherTypeToken().type
        // Parameterized types are wrapped in KodeinParameterizedType when needPTWrapper() asks for
        // it; a type that is neither parameterized nor a plain Class is rejected.
        if (type is ParameterizedType && TypeTokenKt.needPTWrapper()) {
            type = KodeinParameterizedType(type)
        }
        else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        injector.register(InjectedInstance<Dispatcher>(Kodein.Bind(type, null)))
    }

    /**
     * Only has a value after onCreate has called injector.inject.
     */
    private val dispatcher: Dispatcher
        get() = dispatcherInjection.getValue(this, ::dispatcher)

    // Registers a lookup of T with the injector; the value is resolved when onCreate injects the
    // application's Kodein, like the dispatcher above
    inline fun <reified T : Any> inject(): Injected<T> {
        var type: Type = object : TypeToken<T>() {}.type
        if (type is ParameterizedType && TypeTokenKt.needPTWrapper()) {
            type = KodeinParameterizedType(type)
        }
        return injector.register(InjectedInstance<T>(Kodein.Bind(type, null)))
    }

    /**
     * Every connectivity broadcast reruns the full check, so the dialog and dispatcher follow each
     * change while the activity is started.
     */
    private val connectivityReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkNetworkConnection()
        }
    }
    /**
     * Looked up on the first showProgress call, so the layout must contain toolbar_progress_bar by
     * then; the range is 0 to 100.
     */
    private val progressBar by lazy {
        (findViewById<View>(R.id.toolbar_progress_bar) as ProgressBar).apply {
            max = 100
            progress = 0
        }
    }

    open fun addListener(listener: BooleanSource) {
        listeners.add(listener)
    }

    open fun removeListener(listener: BooleanSource) {
        listeners.remove(listener)
    }

    /**
     * The bar stays VISIBLE but fades: showProgress(50) brings alpha back to 1 if it was faded,
     * while 0, 100 or anything above 100 fades it to alpha 0.
     */
    open fun showProgress(progress: Int) {
        progressBar.progress = progress
        progressBar.visibility = View.VISIBLE
        if ((progress >= progressBar.max || progress <= 0)) {
            progressBar.animate().alpha(0f).start()
        }
        else if (progressBar.alpha < 1f) {
            progressBar.animate().alpha(1f).start()
        }
    }

    override fun onBackPressed() {
        if (!isAnyListenerActive()) {
            super.onBackPressed()
        }
    }

    fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here rather than in onStart, so a logout also closes activities that are
        // stopped in the back stack.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, IntentFilter(BART_LOGOUT_INTENT_ACTION))
        // Fills every lookup registered so far, including the dispatcher and any inject() calls
        // made by subclass property initializers.
        injector.inject(KodeinAndroidKt.appKodein(this).invoke())
    }

    override fun onDestroy() {
        // Errors are swallowed so that super.onDestroy always runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver)
            subscriptions.unsubscribe()
            dialog?.dismiss()
        } catch (ex: Exception) { }

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Checks right away so the dialog matches the current state as soon as the activity is
        // visible.
        checkNetworkConnection()

        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStop() {
        super.onStop()

        try {
            unregisterReceiver(connectivityReceiver)
        }
        catch (ex: Exception) {
        }
    }

    open fun checkNetworkConnection() {
        val connMan = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMan.activeNetworkInfo

        // A null activeNetworkInfo means no active network and counts as offline; a network that
        // is still connecting counts as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            handleNetworkConnected()
        }
        else {
            showNetworkError()
        }
    }

    open fun showNetworkError() {
        try {
            if (this is SerialBeerDroidSetupActivity) {
                showNetworkError()
            }
            else if (dialog == null) {
                // Not cancelable, so only handleNetworkConnected can close it.
                dialog = AlertDialog.Builder(this)
                        .setTitle(getString(R.string.error_internet_unavailable_title))
                        .setMessage(getString(R.string.error_internet_unavailable_message))
                        .setCancelable(false)
                        .show()

                dispatcher.networkDisconnected()
            }
        }
        catch (ex: Exception) {
        }
    }

    open fun handleNetworkConnected() {
        try {
            if (this is SerialBeerDroidSetupActivity) {
                handleNetworkConnected()
            }
            else {
                // Runs on every connected check, so the dispatcher hears networkConnected even
                // when no dialog was shown.
                dialog?.dismiss()
                dialog = null
                dispatcher.networkConnected()
            }
        }
        catch (ex: Exception) {

        }
    }

    fun isAnyListenerActive(): Boolean {
        // True if at least one listener is enabled; an empty list gives false.
        return listeners.fold(false) { v, a -> a.isEnabled || v }
    }

    protected open fun finishActivity() {
        finish()
    }

    private val logoutReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Does nothing if the activity is already finishing.
            if (!isFinishing) {
                finishActivity()
            }
        }
    }

    /**
     * A named subclass, so that the TypeToken captures Dispatcher as its type.
     */
    class DispatcherTypeToken: TypeToken<Dispatcher>()
}
