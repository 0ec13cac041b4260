/*
 * Describes one brewer device mapped from JSON, where the key "id" fills brewerId.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Brewer(
        @SerializedName("id")
        var brewerId: Int = -1,
        var name: String?,
        var serialNumber: String?,
        var dateCreated: Date?,
        var dateLastContact: Date?,
        var status: BrewerStatus = BrewerStatus.Idle,
        var currentBrewId: Int?,
        var fwUpgradeProgress: Int = 0
)
