package com.fentazo.app.activities;

import c.b.a.a.j;

import com.fentazo.app.network.RestAPI;

/**
 * Exists only to carry RestAPI as a type argument for the injection lookup.
 */
public final class RestApiTypeToken extends j<RestAPI> {
    RestApiTypeToken() {}
}
