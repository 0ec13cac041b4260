package com.fentazo.app.activities;

import c.b.a.a.j;

import com.fentazo.app.data.SessionStore;

/**
 * Exists only to carry SessionStore as a type argument for the injection lookup.
 */
public final class SessionStoreTypeToken extends j<SessionStore> {
    SessionStoreTypeToken() {}
}
