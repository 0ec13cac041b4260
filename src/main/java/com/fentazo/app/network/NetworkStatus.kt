/*
 * Holds one network entry: scan, count and ssid at the top level, with the remaining per-network
 * values grouped in a nested BSS record.
 */
package com.fentazo.app.network

data class NetworkStatus(val scan: String = "", val count: Int = 0, val ssid: String = "", val bss: BSS = BSS()) {
    /**
     * Flat alternative constructor that packs the last five arguments, in the same order, into a
     * new BSS.
     */
    constructor(
        scan: String,
        count: Int,
        ssid: String,
        hidden: Boolean,
        name: String?,
        privacy: String,
        wlan: String,
        strength: String,
    ) : this(scan, count, ssid, BSS(hidden, name, privacy, wlan, strength))

    data class BSS(
        val hidden: Boolean = false,
        val name: String? = null,
        val privacy: String = "",
        val wlan: String = "",
        val strength: String = "",
    )

    // Hashes by network name only; all networks without a name share one hash
    override fun hashCode(): Int = this.bss.name?.hashCode() ?: 0
}
