/*
 * Checked base exception for WiFi scanning and connection failures; its four constructors mirror
 * Exception's, so subclasses can pass a message and cause through.
 */
package com.fentazo.app.network;

public class WifiScannerException extends Exception {
    public WifiScannerException() {}

    public WifiScannerException(String message) {
        super(message);
    }

    public WifiScannerException(String message, Throwable cause) {
        super(message, cause);
    }

    public WifiScannerException(Throwable cause) {
        super(cause);
    }
}
