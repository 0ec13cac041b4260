/*
 * One timestamped reading, where JSON "tempBrew8L" fills tempBrew and all other fields except
 * timestamp and status have defaults.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName

data class TimeSeriesLog(
    var timestamp: Long?,
    var status: String?,
    var zone: BrewZone? = BrewZone.None,
    var tempAmbient: Double? = 0.0,
    @SerializedName("tempBrew8L")
    var tempBrew: Double? = 0.0,
    var flag: BrewerFlag? = BrewerFlag.InLimits
)
