/*
 * Holds the logout intent action string as a constant and through a static getter.
 */
package com.fentazo.app.data;

public final class SessionStoreKt {
    public static final String BART_LOGOUT_INTENT_ACTION = "bart-logout";

    public static final String getBART_LOGOUT_INTENT_ACTION() {
        return BART_LOGOUT_INTENT_ACTION;
    }
}
