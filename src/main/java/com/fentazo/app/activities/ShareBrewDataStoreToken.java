package com.fentazo.app.activities;

import c.b.a.a.j;

import com.fentazo.app.data.SingleBrewDataStore;

// Captures the SingleBrewDataStore type for the dependency lookup.
public final class ShareBrewDataStoreToken extends j<SingleBrewDataStore> {
    ShareBrewDataStoreToken() {}
}
