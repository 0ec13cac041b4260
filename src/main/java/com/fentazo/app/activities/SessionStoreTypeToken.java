/*
 * TypeToken subclass that captures the SessionStore type as a Kodein binding key.
 */
package com.fentazo.app.activities;

import com.github.salomonbrys.kodein.TypeToken;

import com.fentazo.app.data.SessionStore;

public final class SessionStoreTypeToken extends TypeToken<SessionStore> {
    SessionStoreTypeToken() {}
}
