/*
 * Holds whether a firmware upgrade is available, with the offered and current version strings.
 */
package com.fentazo.app.network.model

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class FirmwareStatus(
    var firmwareUpgradeAvailable: Boolean = false,
    var firmwareVersion: String = "",
    var currentVersion: String = ""
)
