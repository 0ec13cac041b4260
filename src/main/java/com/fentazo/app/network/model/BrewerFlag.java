/*
 * Brewer flags, each keeping one lowercase code both as its value and as its Gson serialized name.
 */
package com.fentazo.app.network.model;

import com.google.gson.annotations.SerializedName;

public enum BrewerFlag {
   @SerializedName("cooling")
   Cooling("cooling"),
   @SerializedName("heating")
   Heating("heating"),
   @SerializedName("inlimits")
   InLimits("inlimits");

   private final String value;

   private BrewerFlag(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}
