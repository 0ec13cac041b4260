/*
 * Zones numbered 0 to 4. Gson reads and writes them as digit strings, while getValue gives the
 * same number as an int.
 */
package com.fentazo.app.network.model;

import com.google.gson.annotations.SerializedName;

public enum BrewZone {
   @SerializedName("0")
   None(0),
   @SerializedName("1")
   Propagate(1),
   @SerializedName("2")
   Ferment(2),
   @SerializedName("3")
   Kegging(3),
   @SerializedName("4")
   Storage(4);

   private final int value;

   private BrewZone(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }
}
