package com.fentazo.app.activities;

import c.b.a.a.j;

import com.fentazo.app.data.SingleBrewerDataStore;

// type token for the SingleBrewerDataStore binding
public final class ConfigureBeerDroidActivity$DataStoreToken extends j<SingleBrewerDataStore> {
  /**
   * Package-private; ConfigureBeerDroidActivity's constructor creates one to read the type.
   */
  ConfigureBeerDroidActivity$DataStoreToken() {
  }
}
