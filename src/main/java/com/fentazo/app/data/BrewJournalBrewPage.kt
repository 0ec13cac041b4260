/*
 * Pairs a brew summary with its optional recipe for the brew journal, dating it by the finish date
 * or, if that is null, by the creation date, and naming it through BrewUtils.
 */
package com.fentazo.app.data

import android.content.Context
import com.fentazo.app.network.model.BrewSummary
import com.fentazo.app.network.model.Recipe
import com.fentazo.app.util.BrewUtils
import java.util.Date

data class BrewJournalBrewPage(val brewSummary: BrewSummary, val recipe: Recipe? = null) {
    var date: Date = brewSummary.dateFinished ?: brewSummary.dateCreated

    fun brewName(context: Context): String = BrewUtils.getBrewSummaryName(context, brewSummary, recipe)
}
