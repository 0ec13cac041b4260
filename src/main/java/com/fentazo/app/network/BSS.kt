/*
 * Holds one scanned wifi network's validity, name, privacy, WLAN and strength as text.
 */
package com.fentazo.app.network

data class BSS  (
        val valid: Boolean = false,
        val name: String? = null,
        val privacy: String = "",
        val wlan: String = "",
        val strength: String = ""
)
