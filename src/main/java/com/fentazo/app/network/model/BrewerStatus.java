/*
 * Brewer states, each storing one code both as its value and as its Gson name, for example
 * FwUpgrade as "fw_upgrade".
 */
package com.fentazo.app.network.model;

import com.google.gson.annotations.SerializedName;

public enum BrewerStatus {
   @SerializedName("idle")
   Idle("idle"),
   @SerializedName("busy")
   Busy("busy"),
   @SerializedName("brew")
   Brew("brew"),
   @SerializedName("fw_upgrade")
   FwUpgrade("fw_upgrade");

   private final String value;

   private BrewerStatus(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}
