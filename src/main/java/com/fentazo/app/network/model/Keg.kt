package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.max

/**
 * Keg model.
 */
data class Keg(
        @SerializedName("id") var kegId: Int = -1,
        var name: String = "",
        var endDate: Date?,
        var createdAt: Date?) {

    /**
     * Calculates the time remaining until the end of the "brew".
     */
    fun remainingTime(): Long {
        // Throws NullPointerException when endDate is null. Goes negative once endDate has passed.
        return endDate!!.time - Date().time
    }

    /**
     * Calculates how much time has elapsed since the creation date of the "brew".
     */
    fun timeElapsedSinceCreated(): Long {
        return Date().time - createdAt!!.time
    }

    /**
     * Total duration between creation and end, at least 1 ms.
     */
    fun totalDuration(): Long {
        // The 1 ms floor keeps this a safe divisor: equal or reversed dates give 1.
        return max(endDate!!.time - createdAt!!.time, 1L)
    }
}
