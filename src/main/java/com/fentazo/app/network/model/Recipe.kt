/*
 * Holds a recipe read through Gson, where the JSON keys "id" and "params" fill recipeId and
 * recipeProfileData.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName

data class Recipe(
    @SerializedName("id")
    var recipeId: Int = -1,

    @SerializedName("params")
    var recipeProfileData: Profile? = null,
    var enabled: Boolean = true,
    var name: String = "No Name",
    var storeId: Int = -1,
    var storeLink: String? = null,
    var imageURL: String? = null
){
    fun isCustomBrew(): Boolean{
        // Any id of zero or below counts as custom, so the default -1 also makes a recipe custom.
        return recipeId <= 0
    }
}
