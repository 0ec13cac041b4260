package com.fentazo.app.activities;

import com.github.salomonbrys.kodein.TypeToken;

import com.fentazo.app.data.SingleBrewerDataStore;

// type token for the SingleBrewerDataStore binding
public final class SingleBrewerDataStoreToken extends TypeToken<SingleBrewerDataStore> {
  /**
   * Package-private; ConfigureBeerDroidActivity's constructor creates one to read the type.
   */
  SingleBrewerDataStoreToken() {
  }
}
