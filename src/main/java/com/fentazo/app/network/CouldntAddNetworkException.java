/*
 * Checked error for a failed BeerDroid WiFi connection, with a fixed message.
 */
package com.fentazo.app.network;

public final class CouldntAddNetworkException extends WifiScannerException {
    public CouldntAddNetworkException() {
        super("Error connecting to BeerDroid WiFi");
    }
}
