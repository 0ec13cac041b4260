/*
 * Shelf recipe states. OnOrder's code "deliver" differs from its name, and None's code is the
 * empty string.
 */
package com.fentazo.app.network.model;

public enum ShelfRecipeState {
   OnOrder("deliver"),
   Brewed("brewed"),
   Normal("normal"),
   None("");

   private final String value;

   private ShelfRecipeState(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}
