/*
 * Builds the start-brew view state by combining the parent's brewers, the selected recipe and the
 * selected brew into a StartBrewPage. combineLatest emits once all three sources have emitted,
 * then again on any later emission. Load errors become errorMessage, and the affected field stays
 * empty.
 */
package com.fentazo.app.data

import com.fentazo.app.network.model.Brew
import com.fentazo.app.network.model.BrewerStatus
import com.fentazo.app.network.model.Recipe
import rx.Observable
import rx.lang.kotlin.filterNotNull

class StartBrewPage(val brewersPages: List<BrewerInfoPage>,
                    val recipe: Recipe?,
                    val brew: Brew?,
                    val errorMessage: String?,
                    val noIdleBrewersAvailable: Boolean) {
    companion object {
        fun getStartBrewPageObservable(dataStore: StartBrewDataStore, replayBrew: Boolean = false): Observable<StartBrewPage> {

            // With replayBrew, null brews are dropped, so no page appears until a brew is
            // selected.
            val brewObservable = if (replayBrew) dataStore.selectedBrewObservable.filterNotNull() else dataStore.selectedBrewObservable

            return Observable.combineLatest(dataStore.parentDataStore.brewersObservable,
                    dataStore.selectedRecipeObservable,
                    brewObservable) { brewersResult, recipeResult, brewResult ->

                var errorMessage: String? = null
                // brewResult is null while no brew is selected
                val brew: Brew? = when (brewResult) {
                    is APIResult.Value -> brewResult.value
                    is APIResult.Error -> {
                        // Later branches overwrite this: if both the brew and the recipe fail, the
                        // page shows "Error loading recipe data".
                        errorMessage = "Error loading brew data"
                        null
                    }
                    else -> null
                }

                var brewersPages: List<BrewerInfoPage> = emptyList()
                var noIdle = false
                when (brewersResult) {
                    is APIResult.Value -> {
                        // noIdle is true only when the list loaded with no idle brewer; a load
                        // error leaves it false.
                        brewersPages = brewersResult.value.filter { it.status == BrewerStatus.Idle }
                                .map { BrewerInfoPage(it, null) }
                        noIdle = brewersPages.isEmpty()
                    }
                    is APIResult.Error -> {
                        errorMessage = "Error loading brewer data"
                    }
                }

                var recipe: Recipe? = null
                when (recipeResult) {
                    is APIResult.Value -> {
                        recipe = recipeResult.value
                    }
                    is APIResult.Error -> {
                        errorMessage = "Error loading recipe data"
                    }
                }

                StartBrewPage(brewersPages, recipe, brew, errorMessage, noIdle)
            }
        }
    }
}
