package com.fentazo.app.network.model

/**
 * Profile representing the temperature set-points for the brew.
 *
 * @property zone1 Temperature for zone 1.
 * @property zone2 Temperature for zone 2.
 * @property zone3 Temperature for zone 3.
 * @property zone4 Temperature for zone 4.
 */
data class Profile(val zone1: Double, val zone2: Double, val zone3: Double, val zone4: Double, var dryHop: Boolean = false) {
    /**
     * Custom and lager return identical set-points. Ale differs only in zones 1 and 2 (210/170
     * versus 220/120).
     */
    companion object {
        fun createAleProfile(): Profile {
            return Profile(210.0, 170.0, 180.0, 40.0, false)
        }

        fun createCustomProfile(): Profile {
            return Profile(220.0, 120.0, 180.0, 40.0, false)
        }

        fun createLagerProfile(): Profile {
            return Profile(220.0, 120.0, 180.0, 40.0, false)
        }
    }
}
