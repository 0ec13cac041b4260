/*
 * JSON body for updateBrewProfile, carrying one integer zone2 field.
 */
package com.fentazo.app.network

data class UpdateBrewProfileRequestBody(val zone2: Int)
