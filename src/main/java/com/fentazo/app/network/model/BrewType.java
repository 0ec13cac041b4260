/*
 * Brew types, each keeping one short code both as its value and as its Gson serialized name.
 */
package com.fentazo.app.network.model;

import com.google.gson.annotations.SerializedName;

public enum BrewType {
   /**
    * Unknown maps to the empty string, in JSON and in getValue.
    */
   @SerializedName("")
   Unknown(""),
   @SerializedName("ale")
   Ale("ale"),
   @SerializedName("lgr")
   Lager("lgr"),
   @SerializedName("cus")
   Custom("cus");

   private final String value;

   private BrewType(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}
