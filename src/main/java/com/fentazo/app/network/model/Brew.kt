/*
 * Models one brew as a mutable data class read from JSON with Gson, where the key id fills brewId
 * and most fields may be null.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Defaults such as brewId -1 and dateCreated Date(0) apply when Kotlin code calls the constructor
 * without those arguments.
 */
data class Brew(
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
    var status: TimeSeriesLog?,
    var profile: Profile?,
    var customName: String? = "",
    var note: String? = "",
    var dryHop: Boolean?,
    var dryHopAck: Boolean?,
    var hop_status: String? = ""

)
