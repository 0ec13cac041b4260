/*
 * MainActivity runs the main screen: a navigation drawer whose menu items swap fragments into one
 * container, open web pages, or launch settings. onCreate wires the toolbar, drawer toggle and
 * navigation listener. On first creation it selects a menu item named by the launching intent. It
 * then reads an optional push-notification bundle to open the share screen for a completed brew,
 * or to switch to brew status and dispatch a brewer selection. Back presses try the fragment back
 * stack first and then the drawer, using exitArmed to decide whether to finish.
 */
package com.fentazo.app.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener
import com.github.salomonbrys.kodein.Injected
import com.github.salomonbrys.kodein.InjectedInstance
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein.TypeTokenKt
import com.fentazo.app.R
import com.fentazo.app.base.BaseFragment
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.data.Action
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.fragments.BrewJournalFragment
import com.fentazo.app.fragments.BrewStatusFragment
import com.fentazo.app.fragments.MyBeerdroidFragment
import com.fentazo.app.fragments.MyShelfFragment
import com.fentazo.app.fragments.WebFragment
import com.fentazo.app.push.BrewerNotification
import com.fentazo.app.push.ESPushManager
import com.fentazo.app.push.PushEventType
import com.fentazo.app.util.LocaleSettings
import com.google.android.material.navigation.NavigationView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.URL
import java.util.Locale

class MainActivity : BaseNetworkActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set when a back press opens the drawer and cleared when the drawer closes. onBackPressed
     * reads it to choose between finishing and closing the drawer. setExitArmed can also change it
     * from outside.
     */
    private var exitArmed: Boolean = false

    /**
     * After the base handling, LoginActivity is started with clear-top, new-task and clear-task
     * flags, so it becomes the root of a fresh task and back from it cannot return here.
     */
    override fun finishActivity() {
        super.finishActivity()

        //just come back to the login screen
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(loginIntent)
    }

    //the dispatcher is resolved through the injector of the base activity
    private val dispatcherProperty: Injected<Dispatcher>

    /**
     * Builds the reflective Type for Dispatcher from an anonymous TypeToken subclass. A
     * non-generic type yields a Class, which passes through unchanged. Parameterized types may be
     * wrapped, and any other kind of Type is rejected with an exception.
     */
    init {
        var type: Type = object : TypeToken<Dispatcher>() {}.type
        val isParameterized = type is ParameterizedType
        if (isParameterized && TypeTokenKt.needPTWrapper()) {
            type = KodeinParameterizedType(type as ParameterizedType)
        } else if (!isParameterized && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The binding uses a null tag; the Injected handle kept here is what the dispatcher getter
        // reads.
        dispatcherProperty = injector.register(InjectedInstance<Dispatcher>(Kodein.Bind(type, null)))
    }

    /**
     * Each access goes through the Injected handle rather than a cached field. The
     * brewer-selection closure in onCreate uses it.
     */
    val dispatcher: Dispatcher
        get() = dispatcherProperty.getValue(this, MainActivity::dispatcher)

    fun setExitArmed(armed: Boolean) {
        this.exitArmed = armed
    }

    /**
     * The replace is committed without addToBackStack, so drawer navigation leaves no back-stack
     * entries for onBackPressed to pop.
     */
    private fun showFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
               .replace(R.id.main_fragment_container, fragment)
               .commit()
    }

    /**
     * Also called directly from onCreate to show the initial or notification-driven screen. Every
     * branch, including unknown ids, ends by invalidating the options menu, closing the drawer and
     * returning true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view_item_company clicks here.
        when (item.itemId) {
            R.id.nav_brewstatus -> {
                showFragment(BrewStatusFragment.create())
            }
            R.id.nav_mydevices-> {
                showFragment(MyBeerdroidFragment.create())
            }
            R.id.nav_myshelf -> {
                showFragment(MyShelfFragment.create())
            }
            R.id.nav_journal -> {
                showFragment(BrewJournalFragment.create())
            }
            R.id.nav_store -> {
                val url = LocaleSettings.getStoreUrl(R.id.url_store, applicationContext)
                // Titles are upper-cased with the device's default locale, not the app's locale
                // settings.
                val title = getString(R.string.title_store).uppercase(Locale.getDefault())
                // Cast so the store page can receive a URL filter that recognises the checkout
                // success page.
                val fragment = WebFragment.newInstance(url, title) as WebFragment
                fragment.urlFilter = CheckoutSuccessMatcher()
                showFragment(fragment)
            }
            R.id.nav_gettingstarted -> {
                val url = LocaleSettings.getStoreUrl(R.id.url_101, applicationContext)
                val title = getString(R.string.title_gettingstarted).uppercase(Locale.getDefault())
                showFragment(WebFragment.newInstance(url, title))
            }
            R.id.nav_myaccount -> {
                val url = LocaleSettings.getStoreUrl(R.id.url_account_settings, applicationContext)
                val title = getString(R.string.title_account_settings).uppercase(Locale.getDefault())
                showFragment(WebFragment.newInstance(url, title))
            }
            R.id.nav_contact -> {
                val url = LocaleSettings.getStoreUrl(R.id.url_contact, applicationContext)
                val title = getString(R.string.title_contact).uppercase(Locale.getDefault())
                showFragment(WebFragment.newInstance(url, title))
            }
            // Settings opens as a separate activity, so the current fragment stays in the
            // container underneath.
            R.id.nav_setting -> {
                val loginIntent = Intent(applicationContext, SettingActivity::class.java)
                startActivity(loginIntent)
            }
            else -> {
                // Unknown ids are only logged; the drawer still closes below.
                Log.e(MainActivity::class.java.name, "Unknown MenuItem in onNavigationItemSelected")
            }
        }

        invalidateOptionsMenu()
        val drawer = findViewById<DrawerLayout?>(R.id.drawer_layout)
        drawer?.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Matches the url of the successful checkout page.
     */
    private class CheckoutSuccessMatcher : (String) -> Boolean {
        override fun invoke(value: String) : Boolean {
            val url = URL(value)
            val path = url.path
            return path.contains("checkout/onepage/success/")
        }
    }

    /**
     * The drawer logic runs only when isAnyListenerActive returns false and no fragment could be
     * popped. From a closed drawer, the first back arms exit and opens the drawer. A second back
     * while the drawer is still open finishes the activity. Closing the drawer any other way fires
     * onDrawerClosed, which disarms exit.
     */
    override fun onBackPressed() {
        //make sure we could in fact go "back"
        if (!isAnyListenerActive() && !supportFragmentManager.popBackStackImmediate()) {
            //Handle backpress and a means to exit... is this an hack or trick ? :)
            val drawer = findViewById<DrawerLayout?>(R.id.drawer_layout)
            if (drawer?.isDrawerOpen(GravityCompat.START) as Boolean) {
                if (exitArmed) {
                    finish()
                } else {
                    drawer.closeDrawer(GravityCompat.START)
                }
            } else {
                exitArmed = true
                drawer?.openDrawer(GravityCompat.START)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        //set up push notification magic
        ESPushManager.checkPlayServices(this)
        // Push handling is initialised with the configured server file and started on every
        // onCreate, after the Play Services check.
        ESPushManager.init(this, ConfigHelper.getPushServerFile()).start("ABCD")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout?>(R.id.drawer_layout)
        // The toggle links the drawer to the toolbar's navigation icon and its open/close
        // descriptions.
        val toggle = ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )

        drawer?.addDrawerListener(toggle)
        drawer?.addDrawerListener(object : DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {}

            // Any close, by the user or by onBackPressed, disarms exit so the next back press
            // reopens the drawer instead of finishing.
            override fun onDrawerClosed(drawerView: View) {
                exitArmed = false
            }
        })

        //just sync the state
        toggle.syncState()

        val navigationView = findViewById<NavigationView?>(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)

        //additionally check if we were passed an intent - possible coming from a push message?
        val arg = intent.getIntExtra(ARG_MENU_ITEM_ID, R.id.nav_brewstatus)

        //select the requested item
        if (savedInstanceState == null) {
            // Only on first creation; on recreation the fragment manager restores the shown
            // fragment, and selecting again would replace it. If no extra was passed, brew status
            // is the default. An id missing from the menu selects nothing.
            val item = navigationView?.menu?.findItem(arg)
            item?.isChecked = true
            if (item != null) {
                onNavigationItemSelected(item)
            }
        }

        //simple closure selecting the given brewer
        val onBrewerSelectClosure = { brewerId : Int ->
            if (brewerId != -1) {
                //now switch to the brewstatus screen if we need to
                val menuItem = navigationView?.menu?.findItem(R.id.nav_brewstatus)
                menuItem?.isChecked = true
                if (menuItem != null) {
                    this.onNavigationItemSelected(menuItem)
                }

                // A brewerId of -1 skips all of this. Otherwise the brewer is dispatched even if
                // the brew-status menu item was not found.
                dispatcher.dispatch(Action.SelectBrewer(brewerId))
            }
        }

        // The bundle is read only when the intent carries extras at all. A plain launcher start
        // therefore yields null and none of the notification handling runs.
        val brewerNotification: BrewerNotification? = if (intent.extras != null) {
            BrewerNotification.fromBundle(
                    intent.getBundleExtra(ARG_BREWER_NOTIFICATION_BUNDLE))
        } else {
            //we got nothing in the bundle, maybe right launcher started?
            null
        }

        //we got something in the bundle
        if (brewerNotification != null ) {
            //make sure we got a type at all?
            if (brewerNotification.type != null) {
                // Only COMPLETED_BREW opens the share screen. Every other event type, an
                // unrecognised value, or a missing type falls back to selecting the notification's
                // brewer.
                val type = PushEventType.fromValue(brewerNotification.type)
                if (type != null) {
                    when(type) {
                        PushEventType.COMPLETED_BREW -> {
                            //handle this next one by opening the share brew activity
                            val brewId = brewerNotification.brewId!!
                            // Only positive brew ids open the share screen. For 0 or a negative id
                            // nothing happens, and no brewer is selected either.
                            if (brewId > 0) {
                                val brewCompleteIntent =
                                        Intent(this, ShareBrewActivity::class.java)

                                // The share screen gets the brew id together with the
                                // brew-complete mode.
                                startActivity(
                                        brewCompleteIntent
                                                .putExtra(ShareBrewActivity.brewIdArgName, brewId)
                                                .putExtra(ShareBrewActivity.shareModeArgName, ShareBrewActivity.modeBrewComplete)
                                )
                            }
                        }
                        else -> {
                            Log.d(MainActivity::class.java.name, "Error parsing BrewerNotificationType, received $type")
                            //just show the active brew
                            onBrewerSelectClosure(brewerNotification.brewerId!!)
                        }
                    }
                } else {
                    Log.d(MainActivity::class.java.name, "Error parsing BrewerNotificationType, received $type")
                    //just show the active brew
                    onBrewerSelectClosure(brewerNotification.brewerId!!)
                }
            } else {
                //just show the active brew
                onBrewerSelectClosure(brewerNotification.brewerId!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Play Services are checked again each time the activity returns to the foreground, not
        // only at creation.
        ESPushManager.checkPlayServices(this)
    }

    companion object {
        /**
         * Keys for extras on intents that start this activity. ARG_MENU_ITEM_ID holds a menu item
         * id read with getIntExtra. ARG_BREWER_NOTIFICATION_BUNDLE holds a Bundle passed to
         * BrewerNotification.fromBundle.
         */
        const val ARG_MENU_ITEM_ID = "ARG_MENU_ITEM_ID"
        const val ARG_BREWER_NOTIFICATION_BUNDLE = "ARG_BREWER_NOTIFICATION_BUNDLE"
    }
}
