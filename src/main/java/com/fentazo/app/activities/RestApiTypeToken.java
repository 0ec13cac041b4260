/*
 * TypeToken subclass that captures the RestAPI type as a Kodein binding key.
 */
package com.fentazo.app.activities;

import com.github.salomonbrys.kodein.TypeToken;

import com.fentazo.app.network.RestAPI;

public final class RestApiTypeToken extends TypeToken<RestAPI> {
    RestApiTypeToken() {}
}
