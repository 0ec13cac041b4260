/*
 * JSON body for updateBrewInitial; Gson leaves out recipeId when it is null.
 */
package com.fentazo.app.network

data class UpdateBrewInitialRequestBody(val name: String, val note: String, val recipeId: Int?)
