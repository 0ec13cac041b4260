package com.fentazo.app.activities;

import com.github.salomonbrys.kodein.TypeToken;

import com.fentazo.app.data.SingleBrewDataStore;

// Captures the SingleBrewDataStore type for the dependency lookup.
public final class ShareBrewDataStoreToken extends TypeToken<SingleBrewDataStore> {
    ShareBrewDataStoreToken() {}
}
