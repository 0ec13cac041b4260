/*
 * Ties a Recipe, read from JSON key "Recipe", to an id, creation time and state.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ShelfRecipe(
    var id: Int = -1,
    var createdAt: Date = Date(0),
    var state: String,
    @SerializedName("Recipe")
    var recipe: Recipe
)
