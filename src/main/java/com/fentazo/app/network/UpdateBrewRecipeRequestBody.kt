/*
 * JSON body for updateBrewRecipe; Gson leaves out recipeId when null.
 */
package com.fentazo.app.network

data class UpdateBrewRecipeRequestBody(val recipeId: Int?)
