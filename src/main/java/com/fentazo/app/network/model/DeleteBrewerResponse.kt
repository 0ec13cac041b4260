package com.fentazo.app.network.model

/**
 * Response received for a request to delete a brewer.
 *
 * @property message Message returned with the response.
 */
data class DeleteBrewerResponse(
    val message: String
)
