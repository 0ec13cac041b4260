/*
 * Carries one brew's logged time-series samples, with JSON "id" read into brewId.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName

data class BrewTimeSeries(
        @SerializedName("id")
        var brewId: Int?,
        var seriesData: Array<TimeSeriesLog> = emptyArray(),
        var testingEOF: Boolean = false
)
