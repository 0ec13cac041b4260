/*
 * Supplies the start-brew screen's data: it loads recipes and a selected brew from the parent
 * store's API, tracks which recipe and brew are selected, and sends brew-creation requests.
 * dispatch(StartBrewAction) pushes selected ids into two BehaviorSubjects, and the public
 * observables react to each new id. Network calls run on the io scheduler, and checkError turns
 * their results into APIResult values.
 */
package com.fentazo.app.data

import android.util.Log
import com.fentazo.app.network.model.Brew
import com.fentazo.app.network.model.CreateBrewRequestBody
import com.fentazo.app.network.model.Recipe
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

class StartBrewDataStore(
        parentDataStoreImplementation: DataStoreImplementation
) : DataStoreChild(parentDataStoreImplementation) {

    /**
     * Emits the recipe list as an APIResult; it is turned into an Observable so it can be combined
     * with the selection subject below.
     */
    val recipesObservable = parentDataStore.api.getRecipes()
            .subscribeOn(Schedulers.io())
            .compose { it.checkError() }
            .toObservable()
            .doOnNext { Log.e("Recipes", "got recipes $it") }

    /**
     * Seeded with null so that combineLatest and switchMap get a value at once; without the seed,
     * selectedRecipeObservable would emit nothing until a recipe was first selected.
     */
    private val selectedRecipeIdSubject = BehaviorSubject.create<Int?>(null as Int?)
    private val selectedBrewIdSubject = BehaviorSubject.create<Int?>(null as Int?)

    /**
     * switchMap drops the pending fetch for an old id when a new id arrives; a null id emits a
     * bare null, not an APIResult.
     */
    val selectedBrewObservable = selectedBrewIdSubject
            .switchMap { brewId ->
                brewId?.let { getBrew(it).toObservable() } ?: Observable.just(null)
            }

    /**
     * Runs again whenever the recipes or the id change: selecting 3 yields Value of the first
     * recipe with recipeId 3, or Value(null) if none matches; a recipe load error passes through
     * whatever the id.
     */
    val selectedRecipeObservable = Observable.combineLatest(recipesObservable, selectedRecipeIdSubject) { recipesResult, recipeId ->
        when (recipesResult) {
            is APIResult.Value -> APIResult.Value(recipesResult.value.firstOrNull { it.recipeId == recipeId })
            is APIResult.Error -> APIResult.Error(recipesResult.error)
        }
    }.takeUntil(shutdownSignal)


    private fun getBrew(brewId: Int): Single<APIResult<Brew>> {
        return parentDataStore.api.getBrew(brewId)
                .subscribeOn(Schedulers.io())
                .compose { it.checkError() }
    }

    /**
     * Records the id only; the recipe comes from the list already loaded in
     * selectedRecipeObservable.
     */
    private fun getRecipe(recipeId: Int) {
        selectedRecipeIdSubject.onNext(recipeId)
    }

    /**
     * Unlike getBrew, sets no scheduler; dispatch adds subscribeOn(io).
     */
    fun createAle(brewerId: Int): Single<APIResult<Boolean>> {
        return parentDataStore.api.createBrew(brewerId, CreateBrewRequestBody(
                zone1 = 0,
                zone2 = 0,
                zone3 = 0,
                zone4 = 0,
                recipeId = null,
                type = CreateBrewRequestBody.BrewType.Ale
        ))
                .compose { it.checkError() }
    }

    /**
     * dryHop is sent in string form, "true" or "false".
     */
    fun createBrew(brewerId: Int,
                   recipeId: Int,
                   zone1Temp: Int,
                   zone2Temp: Int,
                   zone3Temp: Int,
                   zone4Temp: Int,
                   dryHop: Boolean = false): Single<APIResult<Boolean>> {
        return parentDataStore.api.createBrew(brewerId, CreateBrewRequestBody(
                zone1 = zone1Temp,
                zone2 = zone2Temp,
                zone3 = zone3Temp,
                zone4 = zone4Temp,
                recipeId = recipeId,
                type = CreateBrewRequestBody.BrewType.Custom,
                dryHop = dryHop.toString()
        ))
                .compose { it.checkError() }
    }

    fun createLager(brewerId: Int): Single<APIResult<Boolean>> {
        return parentDataStore.api.createBrew(brewerId, CreateBrewRequestBody(
                zone1 = 0,
                zone2 = 0,
                zone3 = 0,
                zone4 = 0,
                recipeId = null,
                type = CreateBrewRequestBody.BrewType.Lager
        ))
                .compose { it.checkError() }
    }

    override fun dispatch(action: Action) = parentDataStore.dispatch(action)

    override fun networkDisconnected() {}

    override fun networkConnected() {}

    /**
     * Create actions are fire-and-forget, and their APIResult is discarded here; CreateBrew always
     * sends dryHop as false.
     */
    fun dispatch(action: StartBrewAction) {
        when (action) {
            is StartBrewAction.CreateBrew -> {
                createBrew(action.brewerId, action.recipeId, action.zone1, action.zone2, action.zone3, action.zone4, false)
                        .subscribeOn(Schedulers.io()).subscribe()
            }
            is StartBrewAction.CreateAle -> {
                createAle(action.brewerId).subscribeOn(Schedulers.io()).subscribe()
            }
            is StartBrewAction.CreateLager -> {
                createLager(action.brewerId).subscribeOn(Schedulers.io()).subscribe()
            }
            is StartBrewAction.SelectRecipe -> {
                getRecipe(action.recipeId)
            }
            is StartBrewAction.SelectBrew -> {
                selectedBrewIdSubject.onNext(action.brewId)
            }
        }
    }
}
