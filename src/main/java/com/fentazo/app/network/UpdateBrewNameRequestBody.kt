/*
 * JSON body for updateBrewName, serialized as one name field.
 */
package com.fentazo.app.network

data class UpdateBrewNameRequestBody(val name: String)
