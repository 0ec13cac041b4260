/*
 * Contact methods whose lowercase codes carry no serialization annotation and are reached through
 * getValue.
 */
package com.fentazo.app.network.model;

public enum ContactMethod {
   Push("push"),
   Email("email");

   private final String value;

   private ContactMethod(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}
