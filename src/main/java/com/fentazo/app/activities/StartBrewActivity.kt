/*
 * Lets the user pick a brewer and start a brew from a recipe, from an existing brew or from a
 * built-in Ale, Lager or Custom type. onCreate reads the intent extras, subscribes to a page
 * stream built from the data store and then dispatches refresh and selection actions. Each emitted
 * page goes through applyPage, which fills the brewer pager, the recipe title and image and the
 * profile view, or shows an error dialog that closes the screen. Pressing start builds a create
 * request that depends on brewType, and startBrewing polls the brewer until it reports a current
 * brew, may attach the recipe to that brew, and then returns to the main screen. brewerId is
 * written by the pager and applyPage and read at start; recipe is written by applyPage and read by
 * the reset button and awaitBrewId.
 */
package com.fentazo.app.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerTitleStrip
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso

import com.fentazo.app.R
import com.fentazo.app.adapters.BrewerInfoPagerAdapter
import com.fentazo.app.base.BaseNetworkActivity
import com.fentazo.app.data.APIResult
import com.fentazo.app.data.Action
import com.fentazo.app.data.Dispatcher
import com.fentazo.app.data.StartBrewAction
import com.fentazo.app.data.StartBrewDataStore
import com.fentazo.app.data.StartBrewPage
import com.fentazo.app.data.checkError
import com.fentazo.app.network.RestAPI
import com.fentazo.app.network.UpdateBrewInitialRequestBody
import com.fentazo.app.network.model.BrewType
import com.fentazo.app.network.model.Brewer
import com.fentazo.app.network.model.Profile
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.rx.RetryWithDelayKt
import com.fentazo.app.rx.then
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.views.BrewProfileConfigureView
import com.fentazo.app.views.RecipeView

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class StartBrewActivity : BaseNetworkActivity() {
    val dispatcher by inject<Dispatcher>()
    val dataStore by inject<StartBrewDataStore>()
    val restAPI by inject<RestAPI>()
    /**
     * Always assigned in onCreate before any other use; any missing or unreadable extra falls back
     * to Unknown.
     */
    lateinit var brewType: BrewType
    lateinit var adapter: BrewerInfoPagerAdapter
    /**
     * Null until a page carrying a recipe arrives, and reset to whatever the latest page holds, so
     * it can go back to null.
     */
    var recipe: Recipe? = null

    /**
     * -1 means no brewer chosen yet; applyPage replaces it with the visible page's brewer when it
     * matches no page.
     */
    var brewerId = -1
    private var recipeId = -1
    /**
     * Flipped only by the Edit/Done menu item and drives both the menu label and whether the
     * profile can be edited.
     */
    private var editing = false
    var brewId = -1
    var shelfRecipeId = -1

    companion object {
        val brewerIdArgKey = "ARG_BREWER_ID"
        val brewIdArgKey = "ARG_BREW_ID"
        val recipeIdArgKey = "ARG_RECIPE_ID"
        val shelfRecipeIdArgKey = "ARG_SHELF_RECIPE_ID"
        val brewTypeArgKey = "ARG_BREW_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_brew)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<View>(R.id.loadingView).visibility = View.VISIBLE

        // Every id extra defaults to -1, the value the rest of the class compares against to mean
        // absent.
        brewerId = intent.getIntExtra(brewerIdArgKey, -1)
        recipeId = intent.getIntExtra(recipeIdArgKey, -1)
        brewId = intent.getIntExtra(brewIdArgKey, -1)
        shelfRecipeId = intent.getIntExtra(shelfRecipeIdArgKey, -1)
        try {
            // A value of another type makes as? yield null, which the elvis operator turns into
            // Unknown, just as a caught IllegalArgumentException does.
            brewType = intent.getSerializableExtra(brewTypeArgKey) as? BrewType ?: BrewType.Unknown
        } catch (e: IllegalArgumentException) {
            brewType = BrewType.Unknown
        }
        // Only Custom starts editable; Unknown with a recipe can become editable later through the
        // Edit menu item.
        findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.setEditable(brewType == BrewType.Custom)
        if (brewType == BrewType.Custom)
            // The !! throws if the configure view or its switch is not in the layout.
            findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.findViewById<SwitchCompat>(R.id.profileSwitch)!!.visibility = View.VISIBLE
        else
            findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.findViewById<SwitchCompat>(R.id.profileSwitch)!!.visibility = View.GONE

        findViewById<Button>(R.id.resetProfileButton).setOnClickListener {
            // Copied to a local so the null check holds for the call; before a recipe arrives, or
            // for a recipe-less page, the button does nothing.
            val localRecipe = this.recipe
            if (localRecipe != null) findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(localRecipe.recipeProfileData)
        }

        // Starts with no pages; applyPage swaps in the brewer pages from each emission.
        adapter = BrewerInfoPagerAdapter(this, listOf())
        findViewById<ViewPager>(R.id.brewerViewPager).adapter = adapter

        findViewById<ViewPager>(R.id.brewerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps brewerId matched to the page the user is looking at, which is what
                // onStartBrewPressed sends.
                brewerId = adapter.pages[position].brewerId
            }
        })

        // The page stream is subscribed before the actions below are dispatched. An error is
        // logged and passed on as a page with an error message, whose dialog closes this screen.
        addSubscription(startBrewPageObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action1 { applyPage(it) },
                        Action1 { Log.e(StartBrewActivity::class.java.name, "Error refreshing Brewers from server", it); applyPage(StartBrewPage(listOf(), null, null, getString(R.string.error_getting_beerdroids), false)) },
                        EmptyCompletableAction
                ))
        dataStore.dispatch(Action.RefreshBrewers())
        // Recipe and brew selections are dispatched only when their extras were given, and both
        // may be sent.
        if (recipeId > -1) dataStore.dispatch(StartBrewAction.SelectRecipe(recipeId))
        if (brewId > -1) dataStore.dispatch(StartBrewAction.SelectBrew(brewId))
        // Rebuilds the menu now that recipeId is known.
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Id 1 is the Edit/Done item added in onPrepareOptionsMenu.
        if (item?.itemId == 1) {
            toggleEditMode()
            invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Cleared first so repeated invalidation doesn't stack duplicate items.
        menu?.clear()
        // The Edit item exists only for an Unknown brew type opened from a recipe; returning false
        // otherwise shows no menu.
        if (brewType == BrewType.Unknown && recipeId != -1) {
            menu?.add(0, 1, 0, if (editing) "Done" else "Edit")?.setIcon(if (editing) R.drawable.ic_done_24dp else R.drawable.ic_mode_edit_24dp)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            return true
        }
        return false
    }

    fun onStartBrewPressed(view: View) {
        val profile = findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.profile
        // With no profile available nothing is started.
        if (profile != null) when (brewType) {
            // Custom and Unknown send the four zone values and the dry-hop setting; if a zone were
            // a fractional 65.9, toInt would send 65.
            BrewType.Custom, BrewType.Unknown -> startBrewing(dataStore.createBrew(
                    brewerId,
                    recipeId,
                    profile.zone1.toInt(),
                    profile.zone2.toInt(),
                    profile.zone3.toInt(),
                    profile.zone4.toInt(),
                    profile.dryHop
            ))
            // Ale and Lager send only the brewer id.
            BrewType.Ale -> startBrewing(dataStore.createAle(brewerId))
            BrewType.Lager -> startBrewing(dataStore.createLager(brewerId))
        }
    }

    fun applyPage(page: StartBrewPage?) {
        page ?: return
        if (page.errorMessage != null) {
            // Unsubscribing stops further pages from reaching the screen while the dialog is up;
            // dismissing it finishes the activity.
            subscriptions.unsubscribe()
            BrewUtils.showMessageDialog(this, getString(R.string.dialog_error_title), page.errorMessage, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            })
            return
        }

        if (page.noIdleBrewersAvailable) {
            subscriptions.unsubscribe()
            BrewUtils.showMessageDialog(this,
                    getString(R.string.error_no_idle_brewers_title),
                    getString(R.string.error_no_idle_brewers_msg),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }
            )
            return
        }

        adapter.pages = page.brewersPages
        // The title strip is shown only when there are two or more brewers to swipe between.
        findViewById<PagerTitleStrip>(R.id.pagerTitleStrip).visibility = if (page.brewersPages.size > 1) View.VISIBLE else View.GONE

        // Keeps an earlier chosen brewer in view. With page brewer ids [4, 7] and brewerId 7, the
        // pager moves to position 1; with brewerId -1 no page matches, so brewerId becomes the
        // current item's id, 4 at position 0.
        val startingPos = adapter.pages.indexOfFirst { it.brewerId == brewerId }
        if (startingPos != -1) {
            findViewById<ViewPager>(R.id.brewerViewPager).setCurrentItem(startingPos, false)
        } else {
            brewerId = adapter.pages[findViewById<ViewPager>(R.id.brewerViewPager).currentItem].brewerId
        }

        val recipeResponse = page.recipe
        val brewResponse = page.brew

        recipe = recipeResponse

        // An existing brew takes precedence over a bare recipe for the title and profile.
        if (brewResponse != null) {
            findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).text = BrewUtils.getBrewName(this, brewResponse, recipeResponse)
            if (recipeResponse != null)
                Picasso.with(this)
                        .load(Uri.parse(recipeResponse.imageURL))
                        .into(findViewById<RecipeView>(R.id.recipeView).findViewById<ImageView>(R.id.recipeImage))

            // Copies the brew's dry-hop value into its profile before showing it; either !! throws
            // if the brew lacks a profile or dry-hop value.
            brewResponse.profile!!.dryHop = brewResponse.dryHop!!
            findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(brewResponse.profile)
        } else {
            if (recipeResponse != null) {
                findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).text = recipeResponse.name
                Picasso.with(this@StartBrewActivity)
                        .load(Uri.parse(recipeResponse.imageURL))
                        .into(findViewById<RecipeView>(R.id.recipeView).findViewById<ImageView>(R.id.recipeImage))

                findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(recipeResponse.recipeProfileData)

            } else {
                // No brew and no recipe, so the title, image and starting profile come from the
                // brew type alone; Unknown sets only the title and leaves the profile untouched.
                when (brewType) {
                    BrewType.Ale -> {
                        findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).setText(R.string.brew_name_ale)
                        Picasso.with(this@StartBrewActivity)
                                .load(R.drawable.icon_alebrew_154dp)
                                .into(findViewById<RecipeView>(R.id.recipeView).findViewById<ImageView>(R.id.recipeImage))
                        findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(Profile.createAleProfile())
                    }
                    BrewType.Lager -> {
                        findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).setText(R.string.brew_name_lager)
                        Picasso.with(this@StartBrewActivity)
                                .load(R.drawable.icon_lager_154dp)
                                .into(findViewById<RecipeView>(R.id.recipeView).findViewById<ImageView>(R.id.recipeImage))
                        findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(Profile.createLagerProfile())
                    }
                    BrewType.Custom -> {
                        findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).setText(R.string.brew_name_custom)
                        Picasso.with(this@StartBrewActivity)
                                .load(R.drawable.icon_custombrew_154dp)
                                .into(findViewById<RecipeView>(R.id.recipeView).findViewById<ImageView>(R.id.recipeImage))
                        findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.applyProfile(Profile.createCustomProfile(), true)
                    }
                    BrewType.Unknown -> {
                        findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).setText(R.string.brew_name_unknown)
                    }
                }

            }
        }
        // Reached only on a successful page, so the error paths above keep the loading view
        // visible behind their dialogs.
        findViewById<View>(R.id.loadingView).visibility = View.GONE
    }

    /**
     * Lazy, so brewId is read on first access, which happens in onCreate after brewId has been set
     * from the intent; reading it earlier would pass false for an existing brew.
     */
    val startBrewPageObservable: Observable<StartBrewPage> by lazy {
        StartBrewPage.getStartBrewPageObservable(dataStore, brewId != -1)
    }

    private fun startBrewing(brewCreateAction: Single<APIResult<Boolean>>) {
        // The progress dialog stays up through both the create request and the polling in
        // awaitBrewId.
        val progressDialog = BrewUtils.createProgressDialog(this, getString(R.string.start_brew_progress_dialog_text))
        progressDialog.show()
        // Added to the screen's subscriptions, so the wait ends when the screen is destroyed.
        addSubscription(brewCreateAction
                .then { awaitBrewId() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    // On success the brewer is selected and refreshed, a shelf recipe the brew
                    // came from is deleted, and the main screen opens on brew status with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    dispatcher.dispatch(Action.SelectBrewer(brewerId))
                    dispatcher.dispatch(Action.RefreshBrewers())
                    progressDialog.dismiss()
                    if (shelfRecipeId != -1) dispatcher.dispatch(Action.DeleteShelfRecipe(shelfRecipeId))
                    finish()
                    startActivity(Intent(this@StartBrewActivity, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra(MainActivity.ARG_MENU_ITEM_ID, R.id.nav_brewstatus))
                }, Action1 {
                    // Each step has its own try, so a failure to dismiss the progress dialog still
                    // lets the error message be shown.
                    try {
                        if (progressDialog?.isShowing ?: false) {
                            progressDialog.dismiss()
                        }
                    } catch (_: Exception) { }

                    try {
                        BrewUtils.showMessageDialog(
                                this@StartBrewActivity,
                                getString(R.string.error_starting_brew_title),
                                getString(R.string.error_starting_brew_msg),
                                NoOpDialogClickListener
                        )
                    } catch (_: Exception) {}
                }))
    }

    /**
     * Serves as the completion callback of the page subscription.
     */
    private object EmptyCompletableAction : Action0 {
        override fun call() {

        }
    }

    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    /**
     * These transformer objects let checkError be applied through compose on a Single of a given
     * response type.
     */
    private object StringErrorChecker : Single.Transformer<RestAPI.Response<String>, APIResult<String>> {
        override fun call(t: Single<RestAPI.Response<String>>): Single<APIResult<String>> {
            return t.checkError()
        }
    }

    private object BrewerErrorChecker : Single.Transformer<RestAPI.Response<Brewer>, APIResult<Brewer>> {
        override fun call(t: Single<RestAPI.Response<Brewer>>): Single<APIResult<Brewer>> {
            return t.checkError()
        }
    }

    // Fails until the brewer reports a current brew, so the retry keeps polling.
    private object BrewerValueUnwrapper : Func1<APIResult<Brewer>, Brewer> {
        override fun call(t: APIResult<Brewer>): Brewer {
            // A Value whose brewer has no current brew is turned into an error, as is an Error,
            // using its own throwable when present.
            return when (t) {
                is APIResult.Value -> {
                    if (t.value.currentBrewId == null) throw Exception("Not Brewing yet")
                    t.value
                }
                is APIResult.Error -> throw t.error ?: Exception("API Error")
            }
        }
    }

    // The brew has already started, so an update error is only logged.
    private class BrewIdFallback(val brewId: Int) : Func1<APIResult<String>, Int> {
        /**
         * Both branches yield the same brewId, so an update failure never fails the start.
         */
        override fun call(t: APIResult<String>): Int {
            when (t) {
                is APIResult.Error -> {
                    Log.e(StartBrewActivity::class.java.name, "Brewing started, but there was an error trying to create the Brew", t.error)
                    return brewId
                }
                else -> {}
            }
            return brewId
        }
    }

    /**
     * Polls getBrewer until it reports a current brew: up to 60 retries two seconds apart, about
     * two minutes after the first call. When a recipe is known it then sends updateBrewInitial
     * with the shown title, an empty string and the recipe id, and maps any outcome to the brew
     * id; without a recipe it emits the brew id directly.
     */
    fun awaitBrewId() : Single<Int> {
        return restAPI.getBrewer(brewerId)
                .compose(BrewerErrorChecker)
                .map(BrewerValueUnwrapper)
                .retryWithDelay(60, 2, TimeUnit.SECONDS)
                .then<Brewer, Int> { brewer ->
                    val brewId: Int = brewer.currentBrewId!!
                    recipe?.let {
                        restAPI.updateBrewInitial(
                                brewId,
                                UpdateBrewInitialRequestBody(
                                    findViewById<RecipeView>(R.id.recipeView).findViewById<TextView>(R.id.recipeTitle).text.toString(),
                                    "",
                                    it.recipeId
                                )).compose(StringErrorChecker)
                                .map(BrewIdFallback(brewId))
                    } ?: Single.just(brewId)
                }
    }

    /**
     * Declared inside the activity, so this extension is visible only within this class.
     */
    fun <T> Single<T>.retryWithDelay(retries: Int, delay: Long, timeUnit: TimeUnit): Single<T> {
        // The app's shared retry: after the last allowed retry the next error ends the wait itself
        return RetryWithDelayKt.retryWithDelay(this, retries, delay, timeUnit)
    }

    private fun toggleEditMode() {
        editing = !editing
        // Edit mode controls editability directly, overriding the Custom-only setting made in
        // onCreate.
        findViewById<BrewProfileConfigureView>(R.id.brewProfileConfigureView)?.setEditable(editing)
        if (recipeId != -1)
            // The warning appears only for recipe-based starts, since it is tied to a non-default
            // recipeId.
            findViewById<LinearLayout>(R.id.profileWarningView).visibility = if (editing) View.VISIBLE else View.GONE
    }
}
