package com.fentazo.app.network.model

import java.util.Date

/**
 * Log for an action performed by the brewer.
 *
 * @property id Identifier for the log.
 * @property brewerId Identifier for the brewer on which this action was performed.
 * @property brewId Identifier for the brew, if there was one, on which this action was performed.
 * @property type Action / type of log.
 * @property dateCreated Date the log was created.
 * @property identifier Status to which the brewer transitioned with this action.
 * @property parameter Commands and parameters relating to this action.
 */
data class BrewerLog(
    var id: Int = -1,
    var brewerId: Int = -1,
    var brewId: Int = -1,
    var type: String?,
    var dateCreated: Date?,
    var brewSequenceId: String?,
    var identifier: Status?,
    var parameter: String?
)
