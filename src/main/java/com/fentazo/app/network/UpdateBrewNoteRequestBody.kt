/*
 * JSON body for updateBrewNote, serialized as one note field.
 */
package com.fentazo.app.network

data class UpdateBrewNoteRequestBody(val note: String)
