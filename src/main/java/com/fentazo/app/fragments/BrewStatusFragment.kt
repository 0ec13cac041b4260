/*
 * Shows the brew status screen: a welcome panel with serial and WiFi setup buttons when there is
 * no page or the page is in welcome mode, or else a ViewPager with one page per brewer. Pages come
 * from an injected observable into showPage, which fills the adapter and moves the pager to the
 * page's selected brewer. When the user swipes, onPageSelected dispatches SelectBrewer and records
 * the brewer id with a 5-second expiry, and the subscription filter drops pages for other brewers
 * until a matching page arrives or the time runs out. showPage uses the views bound in
 * onViewCreated and the adapter built in onStart, so both must have run before a page arrives. The
 * last page is saved as JSON in the instance state and read back in onViewCreated.
 */
package com.fentazo.app.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein

import com.fentazo.app.R
import com.fentazo.app.activities.SerialBeerDroidSetupActivity
import com.fentazo.app.activities.WiFiBeerDroidSetupActivity
import com.fentazo.app.adapters.BrewerPagerAdapter
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.data.Action
import com.fentazo.app.data.BrewStatusPage
import com.fentazo.app.data.Dispatcher

import com.google.gson.Gson

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import rx.Observable
import rx.Subscription

class BrewStatusFragment : BaseFragment() {
    internal lateinit var welcomeView: View
    internal lateinit var brewerViewPager: ViewPager
    internal lateinit var loadingView: View
    internal lateinit var pagerTitleStrip: View
    lateinit var adapter: BrewerPagerAdapter
        private set
    /**
     * Supplies the pages consumed in createSubscription; its type comes from a TypeToken passed
     * through checkedType.
     */
    val brewStatusPageObservable: Observable<BrewStatusPage> by injector.register(InjectedInstance(Kodein.Bind(
            checkedType(object : TypeToken<Observable<BrewStatusPage>>() {}.type), null)))
    val dispatcher: Dispatcher by injector.register(InjectedInstance(Kodein.Bind(
            checkedType(object : TypeToken<Dispatcher>() {}.type), null)))
    /**
     * Holds the last page shown, or the page restored from saved state, and is null before either.
     * onStart seeds the adapter from it, and onPageSelected reads it to tell pager moves made in
     * code from user swipes.
     */
    var brewStatus: BrewStatusPage? = null
        private set
    /**
     * Non-null only while a user swipe waits for confirmation; during that time createSubscription
     * lets through only pages whose selectedBrewerId equals it.
     */
    private var selectedBrewerId: Int? = null
    /**
     * Identifies the newest expiry timer. Each call to setSelectedBrewerIdAndExpire replaces it,
     * so an older timer finds a different object and does nothing.
     */
    private var pendingToken: Any? = null

    // parameterized types are wrapped when required; anything other than a class or parameterized type is rejected
    private fun checkedType(type: Type): Type {
        if (type is ParameterizedType && TypeTokenKt.needPTWrapper()) {
            return KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        return type
    }

    private fun showPage(page: BrewStatusPage?) {
        // clear any pending brewer selection
        setSelectedBrewerIdAndExpire(null)

        // Assigned before the pager moves, so that onPageSelected, fired by the setCurrentItem
        // calls below, compares against this page's selection and does not dispatch again.
        this.brewStatus = page
        loadingView.visibility = View.GONE
        if (page == null || page.showWelcomeMode) {
            showWelcome(true)
        } else {
            showWelcome(false)

            // show title strip if we have multiple pages
            pagerTitleStrip.visibility = if (page.brewerInfoPages.size > 1) View.VISIBLE else View.GONE
            adapter.pages = page.brewerInfoPages
            // hand the new pages to the fragments already created, so shown pages refresh
            adapter.bindFragmentPages()

            // set the displayed brewer
            if (page.selectedBrewerId != null) {
                // display the selected brewer
                var index = 0
                // Linear search for the selected brewer: with brewers [7, 9, 12] and selection 9
                // the loop breaks at index 1; with selection 5 it runs out at 3, which equals the
                // size and becomes -1.
                for (p in adapter.pages) {
                    if (p.brewer.brewerId == page.selectedBrewerId) {
                        break
                    }
                    index++
                }
                if (index == adapter.pages.size) {
                    index = -1
                }
                if (index == -1) {
                    // brewer doesn't exist
                    brewerViewPager.setCurrentItem(0, false)
                } else if (brewerViewPager.currentItem != index) {
                    brewerViewPager.setCurrentItem(index, false)
                }
            } else {
                brewerViewPager.setCurrentItem(0, false)

                // report the currently selected page
                dispatcher.dispatch(Action.SelectBrewer(adapter.pages[brewerViewPager.currentItem].brewer.brewerId))
            }

            // update the adapter in case the data changed
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Sets the pending brewer and starts a 5000 ms timer that clears it unless a newer call
     * happened first. For example, a swipe to 9 at 0 s and to 12 at 2 s: the first timer fires at
     * 5 s and finds a different token, and the second clears the selection at 7 s unless showPage
     * cleared it earlier.
     */
    private fun setSelectedBrewerIdAndExpire(brewerId: Int?) {
        selectedBrewerId = brewerId
        if (brewerId == null) {
            pendingToken = null
        } else {
            val token = Any()
            pendingToken = token
            // A Handler built with no arguments posts to the Looper of the calling thread, here
            // the thread that delivered the swipe or the page.
            Handler().postDelayed({
                // this means we didn't get a correct update in time
                if (token === pendingToken) {
                    setSelectedBrewerIdAndExpire(null)
                }
            }, 5000)
        }
    }

    private fun showWelcome(show: Boolean) {
        welcomeView.visibility = if (show) View.VISIBLE else View.GONE
        brewerViewPager.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun createSubscription(): Subscription {
        // wait for a new page with the same brewer
        val subscription = brewStatusPageObservable
                .filter {
                    // selectedBrewerId is read when each page is emitted, not when the
                    // subscription is made, so the filter follows later swipes and expiries.
                    selectedBrewerId == null || it.selectedBrewerId == selectedBrewerId
                }
                .subscribe({
                    showPage(it)
                }, {
                    Log.e(BrewStatusFragment::class.java.name, "Error getting brewers", it)
                    // An error shows the welcome panel, because showPage treats a null page as
                    // welcome mode.
                    showPage(null)
                }, {
                    Log.w(BrewStatusFragment::class.java.name, "brewStatusPageObservable called onComplete - this should not have happened!")
                })
        return subscription
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Gson writes a null brewStatus as the text "null", which reads back as null in
            // onViewCreated.
            outState.putString(BUNDLE_CURRENT_BARTENDER_PAGE, Gson().toJson(brewStatus))
        } catch (ex: Exception) {
            Log.i("BrewStatusBrewer", "Error serializing state", ex)
        }

    }

    override fun getTitle(): String =
        resources.getString(R.string.title_brew_status).toUpperCase()

    override fun onStart() {
        super.onStart()

        dispatcher.dispatch(Action.RefreshBrewers())

        // The adapter is rebuilt on every start, seeded with the last known or restored pages so
        // the pager has content before the refresh above delivers a new page.
        adapter = BrewerPagerAdapter(activity!!,
                brewStatus?.brewerInfoPages ?: emptyList(), childFragmentManager)

        brewerViewPager.setAdapter(adapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        welcomeView = view.findViewById(R.id.brew_status_welcome_mode)
        brewerViewPager = view.findViewById<View>(R.id.brew_status_brewer_mode) as ViewPager
        loadingView = view.findViewById(R.id.loading_view)
        pagerTitleStrip = view.findViewById(R.id.pager_title_strip)
        loadingView.visibility = View.VISIBLE
        if (savedInstanceState != null) {
            try {
                // If parsing fails, brewStatus stays null and onStart builds an empty adapter.
                brewStatus = Gson().fromJson(savedInstanceState.getString(BUNDLE_CURRENT_BARTENDER_PAGE), BrewStatusPage::class.java)
            } catch (ex: Exception) {
                Log.i("BrewStatusBrewer", "Error deserializing state", ex)
            }

        }

        brewerViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // The position is compared with the index of brewStatus.selectedBrewerId. They match
            // when showPage moved the pager, so nothing is dispatched. For example, with pages [7,
            // 9, 12] and selection 7 (index 0), a swipe to position 1 gives 1 ≠ 0, so brewer 9
            // becomes pending and SelectBrewer(9) is dispatched.
            override fun onPageSelected(position: Int) {
                val newBrewerId = adapter.pages[position].brewer.brewerId
                var index = 0
                for (p in adapter.pages) {
                    if (p.brewer.brewerId == brewStatus?.selectedBrewerId) {
                        break
                    }
                    index++
                }
                if (index == adapter.pages.size) {
                    index = -1
                }
                if (index != position) {
                    // this page was selected by the user, so dispatch the selection
                    setSelectedBrewerIdAndExpire(newBrewerId)
                    dispatcher.dispatch(Action.SelectBrewer(newBrewerId))
                }
            }
        })

        requireView().findViewById<Button>(R.id.serialSetupButton)
                .setOnClickListener {
                    val intent = Intent(activity, SerialBeerDroidSetupActivity::class.java)
                    startActivity(intent)
                }

        requireView().findViewById<Button>(R.id.wifiSetupButton)
                .setOnClickListener {
                    val intent = Intent(activity, WiFiBeerDroidSetupActivity::class.java)
                    startActivity(intent)
                }
    }

    override fun isGranted(): Boolean? {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_brew_status, container, false)
    }

    companion object {

        /**
         * Bundle key under which onSaveInstanceState stores brewStatus as JSON and onViewCreated
         * reads it back.
         */
        const val BUNDLE_CURRENT_BARTENDER_PAGE = "BrewStatusParentFragment_currentPage"

        fun create(): BaseFragment {
            return BrewStatusFragment()
        }
    }
}
