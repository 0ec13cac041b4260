/*
 * A bare Throwable with no message, outside the WifiScannerException hierarchy.
 */
package com.fentazo.app.network;

public final class NoBeerDroidException extends Throwable {}
