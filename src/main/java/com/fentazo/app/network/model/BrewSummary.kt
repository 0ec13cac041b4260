/*
 * Holds one brew's summary for JSON mapping with Gson, where the key "id" is read into brewId. The
 * other properties carry no annotation, so Gson matches them by their own names.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class BrewSummary(
        @SerializedName("id")
        var brewId: Int = -1,
        var brewerId: Int?,
        var brewTagId: Int?,
        var brewSequenceId: String?,
        var brewerFirmware: String?,
        var dateCreated: Date = Date(0),
        var dateFinished: Date?,
        var type: BrewType? = BrewType.Unknown,
        var isComplete: Boolean?,
        var isAborted: Boolean?,
        var eofDetected: Boolean?,
        var eofInProgress: Boolean?,
        var eofTotalTests: Int?,
        var eofTotalIndications: Int?,
        var currentZone: BrewZone? = BrewZone.None,
        var previousZone: BrewZone? = BrewZone.None,
        var recipeId: Int?,
        var customName: String? = "",
        var note: String? = "",
        var dryHop: Boolean?
)
