/*
 * Groups a brew with its optional recipe, its brewer logs and its optional time series as one
 * value.
 */
package com.fentazo.app.data

import com.fentazo.app.network.model.Brew
import com.fentazo.app.network.model.BrewTimeSeries
import com.fentazo.app.network.model.BrewerLog
import com.fentazo.app.network.model.Recipe

data class BrewRecipeAndLogData(val brew: Brew, val recipe: Recipe?, val logs: List<BrewerLog>, val timeSeries: BrewTimeSeries?)
