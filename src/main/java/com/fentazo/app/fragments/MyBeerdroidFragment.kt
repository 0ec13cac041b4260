/*
 * Lists the user's brewers as clickable cells, each opening ConfigureBeerDroidActivity with a
 * BREWER_ID extra, next to buttons that open the serial and WiFi setup activities. onStart shows
 * the loading indicator and empties the list. Every page from the injected observable then goes
 * through showBrewers, which hides the indicator and either rebuilds the list or reports the
 * page's error. The lastError field keeps a repeated error from opening a new dialog each time.
 * The views bound in onViewCreated are used by both onStart and showBrewers.
 */
package com.fentazo.app.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein

import com.fentazo.app.R
import com.fentazo.app.activities.ConfigureBeerDroidActivity
import com.fentazo.app.activities.SerialBeerDroidSetupActivity
import com.fentazo.app.activities.WiFiBeerDroidSetupActivity
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.BrewersPage
import com.fentazo.app.network.model.Brewer
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.views.BrewerCellView

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import rx.Observable
import rx.Subscriber
import rx.Subscription

class MyBeerdroidFragment : BaseFragment() {
    lateinit var brewerContainerView: LinearLayout
    lateinit var setupSerialButton: Button
    lateinit var setupWiFiButton: Button
    lateinit var loadingView: View
    /**
     * Source of the pages rendered by showBrewers; its type is checked and wrapped by checkedType.
     */
    val brewersObservable: Observable<BrewersPage> by injector.register(InjectedInstance(Kodein.Bind(
            checkedType(object : TypeToken<Observable<BrewersPage>>() {}.type), null)))
    private val dispatcher: com.fentazo.app.data.Dispatcher by injector.register(InjectedInstance(Kodein.Bind(
            checkedType(object : TypeToken<com.fentazo.app.data.Dispatcher>() {}.type), null)))
    /**
     * Error text of the last page that produced a dialog; null after any page without an error.
     */
    private var lastError: String? = null

    // parameterized types are wrapped when required; anything other than a class or parameterized type is rejected
    private fun checkedType(type: Type): Type {
        if (type is ParameterizedType && TypeTokenKt.needPTWrapper()) {
            return KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return type
    }

    /**
     * Observable errors become a page built with a null and a fixed message, so they take the same
     * dialog path as errors carried in a page. Because the message never changes, only the first
     * such failure opens a dialog until a good page resets lastError.
     */
    override fun createSubscription(): Subscription {
        return brewersObservable.subscribe(object : Subscriber<BrewersPage>() {
            // Completion leaves the screen as it is, including the loading indicator if no page
            // ever arrived.
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                Log.e(MyBeerdroidFragment::class.java.name, "Error refreshing Brewers from server", e)
                showBrewers(BrewersPage(null, "Error getting brewers"))
            }

            override fun onNext(brewersPage: BrewersPage) {
                showBrewers(brewersPage)
            }
        })
    }

    override fun getTitle(): String =
        getString(R.string.title_my_beerdoid).toUpperCase()

    override fun onStart() {
        super.onStart()
        loadingView.visibility = View.VISIBLE
        // Empties the old list so stale brewers are not shown while the indicator is up.
        brewerContainerView.removeAllViews()
    }

    /**
     * Rebuilds the list from scratch on each call. A null page, or a page with no list, hides the
     * loading indicator, clears lastError and leaves the container empty. On an error page, the
     * previous list stays removed.
     */
    fun showBrewers(brewersPage: BrewersPage?) {
        brewerContainerView.removeAllViews()
        var brewerViews: ArrayList<BrewerCellView>? = null
        // Any page, with an error or not, ends the loading.
        loadingView.visibility = View.GONE
        if (brewersPage?.error != null) {
            Log.e(MyBeerdroidFragment::class.java.name, "Error getting brewers: " + brewersPage.error)
            // The dialog appears only when the error text differs from the last one, so repeated
            // identical errors show a single dialog. A successful page clears lastError.
            if (brewersPage.error != lastError) {
                lastError = brewersPage.error
                BrewUtils.showMessageDialog(activity!!,
                        getString(R.string.dialog_error_title),
                        getString(R.string.error_getting_beerdroids), null)
            }
            return
        }
        lastError = null
        val brewerslist = brewersPage?.brewerslist
        if (brewerslist != null) {
            // add views
            brewerViews = ArrayList<BrewerCellView>()
            for (brewer in brewerslist) {
                val brewerView = BrewerCellView(context)
                // Each item is cast to Brewer; an item of any other type throws ClassCastException
                // here.
                brewerView.setBrewer(brewer as Brewer)
                brewerView.setOnClickListener(BrewerClickListener(brewer, this))
                brewerViews.add(brewerView)
            }
        }

        if (brewerViews != null) {
            for (view in brewerViews) {
                brewerContainerView.addView(view)
            }
        }
    }

    /**
     * Holds the brewer and its fragment so that a click launches the configure screen for that
     * brewer's id.
     */
    private class BrewerClickListener internal constructor(internal var brewer: Brewer, internal var fragment: MyBeerdroidFragment) : View.OnClickListener {

        override fun onClick(view: View) {

            val intent = Intent(fragment.activity, ConfigureBeerDroidActivity::class.java)
            // The configure activity receives the brewer under the key "BREWER_ID".
            intent.putExtra("BREWER_ID", brewer.brewerId)
            fragment.startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        brewerContainerView = view.findViewById<View>(R.id.my_beerdroid_brewer_container) as LinearLayout
        setupSerialButton = view.findViewById<View>(R.id.my_beerdroid_serial_setup_button) as Button
        setupWiFiButton = view.findViewById<View>(R.id.my_beerdroid_wifi_setup_button) as Button
        loadingView = view.findViewById<View>(R.id.my_beerdroid_loading_indicator) as View


        setupSerialButton.setOnClickListener {
            val intent = Intent(activity, SerialBeerDroidSetupActivity::class.java)
            startActivity(intent)
        }

        setupWiFiButton.setOnClickListener {
            val intent = Intent(activity, WiFiBeerDroidSetupActivity::class.java)
            startActivity(intent)
        }

    }

    override fun isGranted(): Boolean? {
        // Returns isRefreshEnabled, which is true as defined here.
        return isRefreshEnabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_beerdroid, container, false)
    }

    open val isRefreshEnabled: Boolean
        get() = true

    companion object {
        fun create(): BaseFragment {
            return MyBeerdroidFragment()
        }
    }
}
