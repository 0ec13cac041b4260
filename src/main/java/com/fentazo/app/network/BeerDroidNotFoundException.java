/*
 * Signals that a BeerDroid device could not be found; the no-argument and cause-only constructors
 * supply a default message, while the others take the caller's.
 */
package com.fentazo.app.network;

public final class BeerDroidNotFoundException extends WifiScannerException {
    public BeerDroidNotFoundException() {
        super("Couldn't find BeerDroid");
    }

    public BeerDroidNotFoundException(Throwable reason) {
        super("Couldn't find BeerDroid", reason);
    }

    public BeerDroidNotFoundException(String reason) {
        super(reason);
    }

    public BeerDroidNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
