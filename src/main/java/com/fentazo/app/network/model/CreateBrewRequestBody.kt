package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body for the request to start a new brew.
 *
 * @param zone1 Temperature for zone 1.
 * @param zone2 Temperature for zone 2.
 * @param zone3 Temperature for zone 3.
 * @param zone4 Temperature for zone 4.
 * @param recipeId If using a predefined recipe, this is the ID.
 * @param type Type or category of the brew.
 */
data class CreateBrewRequestBody(
    val zone1: Int,
    val zone2: Int,
    val zone3: Int,
    val zone4: Int,
    val recipeId: Int?,
    val type: BrewType,
    val dryHop: String = "false"
) {
    enum class BrewType(val value: String) {
        @SerializedName("ale")
        Ale("ale"),

        @SerializedName("lager")
        Lager("lager"),

        @SerializedName("custom")
        Custom("custom")
    }
}
