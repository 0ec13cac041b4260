/*
 * Builds the brew journal as a stream of pages by joining the latest brew list with the latest
 * recipe list from the DataStore. Whenever either list emits, the page is rebuilt, and a page
 * equal to the previous one is dropped. Each new subscriber dispatches refresh actions for both
 * lists, so subscribing is what starts the loading.
 */
package com.fentazo.app.data

import android.util.Log
import rx.Observable

data class BrewJournalPage(val brewPages: List<BrewJournalBrewPage>, val error: String? = null) {
    companion object {
        /**
         * combineLatest emits nothing until both the brews and the print list have emitted at
         * least once.
         */
        fun getBrewJournalPageObservable(dataStore: DataStore): Observable<BrewJournalPage> {
            return Observable
                    .combineLatest(dataStore.brewsObservable.doOnSubscribe { Log.e("TEST", "Hollywoo") },
                       dataStore.brewPrintListObservable.doOnSubscribe { Log.e("TEST", "Hollywood") },
                       { brewList, recipeList ->
                           val brews = brewList.unwrapWithDefault(listOf())
                           val allRecipes = recipeList.unwrapWithDefault(listOf())
                           // Each brew gets the first recipe with a matching id, or null. A list
                           // that failed to load becomes empty and the page carries an error.
                           BrewJournalPage(brews.map { summary -> BrewJournalBrewPage(summary, allRecipes.find { it.recipeId == summary.recipeId }) },
                                   if (brewList is APIResult.Error || recipeList is APIResult.Error) "Error getting brews" else null)
                       })
                    .distinctUntilChanged()
                    .doOnSubscribe {
                        // Runs once per subscriber, so two subscribers trigger two refreshes of
                        // each list.
                        dataStore.dispatch(Action.RefreshBrewPrintList())
                        dataStore.dispatch(Action.RefreshBrews())
                    }
                    .doOnNext { }
                    .doOnTerminate { }
                    .doOnCompleted { }
        }
    }
}
