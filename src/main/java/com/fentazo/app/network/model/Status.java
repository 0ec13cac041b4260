/*
 * Enumerates status codes, which by their spelling fall into E_ error codes, user actions and
 * acknowledgements, brew log events, notifications and two hop-related codes. Each constant stores
 * the same code in its value field and in its Gson serialized name, so getValue returns exactly
 * the JSON text. descriptionResId maps every constant to an Android string resource named after
 * the constant rather than the code. Display text is therefore looked up by constant name, and
 * renaming a constant means renaming its resource too.
 */
package com.fentazo.app.network.model;

import com.fentazo.app.R;
import com.google.gson.annotations.SerializedName;

import kotlin.NoWhenBranchMatchedException;

public enum Status {
   /**
    * Gson matches these names exactly and case-sensitively. A code not listed here deserializes to
    * null rather than throwing, so callers reading a Status from JSON must expect null.
    */
   @SerializedName("E_NONE")
   ErrorNone("E_NONE"),
   @SerializedName("E_TEMP_CTRL")
   ErrorTempControl("E_TEMP_CTRL"),
   @SerializedName("E_MSG_MODE")
   ErrorMessageMode("E_MSG_MODE"),
   @SerializedName("E_MSG_VER")
   ErrorMessageVer("E_MSG_VER"),
   @SerializedName("E_MSG_HDR")
   ErrorMessageHDR("E_MSG_HDR"),
   @SerializedName("E_MSG_TYPE")
   ErrorMessageType("E_MSG_TYPE"),
   @SerializedName("E_MSG_BODY")
   ErrorMessageBody("E_MSG_BODY"),
   @SerializedName("E_MSG_VAL")
   ErrorMessageVal("E_MSG_VAL"),
   @SerializedName("E_MSG_TIMEOUT")
   ErrorMessageTimeout("E_MSG_TIMEOUT"),
   @SerializedName("E_NO_FERM_START")
   ErrorNoFermStart("E_NO_FERM_START"),
   /**
    * The code's word order (FERM_STALLED) differs from the constant name (StalledFerm), so search
    * by code when tracing JSON.
    */
   @SerializedName("E_FERM_STALLED")
   ErrorStalledFerm("E_FERM_STALLED"),
   /**
    * Codes from here to ABORT_NO_FERM drop the E_ prefix, and NO_ACTION maps to UserActionNone,
    * not to ErrorNone.
    */
   @SerializedName("NO_ACTION")
   UserActionNone("NO_ACTION"),
   @SerializedName("ABORT_BREW")
   UserActionAbortBrew("ABORT_BREW"),
   @SerializedName("ABORT_NO_EOF")
   UserActionAbortNoEOF("ABORT_NO_EOF"),
   @SerializedName("ABORT_NO_FERM")
   UserActionAbortNoFerm("ABORT_NO_FERM"),
   @SerializedName("ACK_NO_EOF")
   UserAckNoEOF("ACK_NO_EOF"),
   /**
    * The code ends in _E, which the constant name leaves out.
    */
   @SerializedName("ACK_TEMP_CTRL_E")
   UserAckTempControl("ACK_TEMP_CTRL_E"),
   @SerializedName("ACK_PREP_KEG")
   UserAckPrepKeg("ACK_PREP_KEG"),
   @SerializedName("ACK_END_BREW")
   UserAckEndBrew("ACK_END_BREW"),
   @SerializedName("ACK_NO_FERM")
   UserAckNoFerm("ACK_NO_FERM"),
   /**
    * The BREW_ and reset codes below map one to one onto Log constants, including four numbered
    * zone events.
    */
   @SerializedName("BREW_START")
   LogBrewStart("BREW_START"),
   @SerializedName("BREW_END")
   LogBrewEnd("BREW_END"),
   @SerializedName("BREW_ZONE1")
   LogBrewZone1("BREW_ZONE1"),
   @SerializedName("BREW_ZONE2")
   LogBrewZone2("BREW_ZONE2"),
   @SerializedName("BREW_ZONE3")
   LogBrewZone3("BREW_ZONE3"),
   @SerializedName("BREW_ZONE4")
   LogBrewZone4("BREW_ZONE4"),
   @SerializedName("BREW_PROFILECHANGE")
   LogBrewProfileChange("BREW_PROFILECHANGE"),
   @SerializedName("POWER_FAILURE")
   LogPowerFailure("POWER_FAILURE"),
   @SerializedName("WATCHDOG_RESET")
   LogWatchdogReset("WATCHDOG_RESET"),
   /**
    * Most notification codes have no separators, for example FERMENTATIONSTART, while
    * I_FERM_RAMPING does, so each must be matched exactly as written.
    */
   @SerializedName("FERMENTATIONSTART")
   NotificationFermentationStart("FERMENTATIONSTART"),
   @SerializedName("NO_FERMENTATIONSTART")
   NotificationFermentationNotStarted("NO_FERMENTATIONSTART"),
   @SerializedName("FERMENTATIONCOMPLETE")
   NotificationFermentationComplete("FERMENTATIONCOMPLETE"),
   @SerializedName("FERMENTATIONCOMPLETE_NOEOF")
   NotificationFermentationCompleteNoEOF("FERMENTATIONCOMPLETE_NOEOF"),
   @SerializedName("READYTOKEG")
   NotificationFermentationReadyToKeg("READYTOKEG"),
   @SerializedName("STORAGEREACHED")
   NotificationFermentationStorageReached("STORAGEREACHED"),
   @SerializedName("CONNECTIONLOST")
   NotificationFermentationConnectionLost("CONNECTIONLOST"),
   @SerializedName("CONNECTIONBACK")
   NotificationFermentationConnectionBack("CONNECTIONBACK"),
   @SerializedName("I_FERM_RAMPING")
   NotificationFermentationRamping("I_FERM_RAMPING"),
   /**
    * These last two constants carry no group prefix in their names, though their codes follow the
    * ACK_ and plain styles above.
    */
   @SerializedName("ACK_DRY_HOP")
   AckDryHop("ACK_DRY_HOP"),
   @SerializedName("READYTOADDHOPS")
   ReadyToAddHops("READYTOADDHOPS");

   /**
    * Holds the same text as the serialized name, so a value can be compared directly with raw JSON
    * strings.
    */
   private final String value;

   private Status(String value) {
      this.value = value;
   }

   /**
    * Returns the wire code, for example "ACK_TEMP_CTRL_E" for UserAckTempControl.
    */
   public final String getValue() {
      return this.value;
   }

   /**
    * Switches on this constant and returns a resource id. Every one of the 40 constants has its
    * own case, so no two constants share a description.
    */
   public final int descriptionResId() {
      int resId;
      // For example, LogBrewZone3 yields R.string.LogBrewZone3, not a resource named after its
      // code BREW_ZONE3.
      switch (this) {
         case ErrorNone:
            resId = R.string.ErrorNone;
            break;
         case ErrorTempControl:
            resId = R.string.ErrorTempControl;
            break;
         case ErrorMessageMode:
            resId = R.string.ErrorMessageMode;
            break;
         case ErrorMessageVer:
            resId = R.string.ErrorMessageVer;
            break;
         case ErrorMessageHDR:
            resId = R.string.ErrorMessageHDR;
            break;
         case ErrorMessageType:
            resId = R.string.ErrorMessageType;
            break;
         case ErrorMessageBody:
            resId = R.string.ErrorMessageBody;
            break;
         case ErrorMessageVal:
            resId = R.string.ErrorMessageVal;
            break;
         case ErrorMessageTimeout:
            resId = R.string.ErrorMessageTimeout;
            break;
         case ErrorNoFermStart:
            resId = R.string.ErrorNoFermStart;
            break;
         case ErrorStalledFerm:
            resId = R.string.ErrorStalledFerm;
            break;
         case UserActionNone:
            resId = R.string.UserActionNone;
            break;
         case UserActionAbortBrew:
            resId = R.string.UserActionAbortBrew;
            break;
         case UserActionAbortNoEOF:
            resId = R.string.UserActionAbortNoEOF;
            break;
         case UserActionAbortNoFerm:
            resId = R.string.UserActionAbortNoFerm;
            break;
         case UserAckNoEOF:
            resId = R.string.UserAckNoEOF;
            break;
         case UserAckTempControl:
            resId = R.string.UserAckTempControl;
            break;
         case UserAckPrepKeg:
            resId = R.string.UserAckPrepKeg;
            break;
         case UserAckEndBrew:
            resId = R.string.UserAckEndBrew;
            break;
         case UserAckNoFerm:
            resId = R.string.UserAckNoFerm;
            break;
         // Log events use resources named after the constant, such as LogBrewStart for the code
         // BREW_START.
         case LogBrewStart:
            resId = R.string.LogBrewStart;
            break;
         case LogBrewEnd:
            resId = R.string.LogBrewEnd;
            break;
         case LogBrewZone1:
            resId = R.string.LogBrewZone1;
            break;
         case LogBrewZone2:
            resId = R.string.LogBrewZone2;
            break;
         case LogBrewZone3:
            resId = R.string.LogBrewZone3;
            break;
         case LogBrewZone4:
            resId = R.string.LogBrewZone4;
            break;
         case LogBrewProfileChange:
            resId = R.string.LogBrewProfileChange;
            break;
         case LogPowerFailure:
            resId = R.string.LogPowerFailure;
            break;
         case LogWatchdogReset:
            resId = R.string.LogWatchdogReset;
            break;
         case NotificationFermentationStart:
            resId = R.string.NotificationFermentationStart;
            break;
         case NotificationFermentationNotStarted:
            resId = R.string.NotificationFermentationNotStarted;
            break;
         case NotificationFermentationComplete:
            resId = R.string.NotificationFermentationComplete;
            break;
         case NotificationFermentationCompleteNoEOF:
            resId = R.string.NotificationFermentationCompleteNoEOF;
            break;
         case NotificationFermentationReadyToKeg:
            resId = R.string.NotificationFermentationReadyToKeg;
            break;
         case NotificationFermentationStorageReached:
            resId = R.string.NotificationFermentationStorageReached;
            break;
         case NotificationFermentationConnectionLost:
            resId = R.string.NotificationFermentationConnectionLost;
            break;
         case NotificationFermentationConnectionBack:
            resId = R.string.NotificationFermentationConnectionBack;
            break;
         // Ramping has its own resource, though its code is the only one using the I_ prefix.
         case NotificationFermentationRamping:
            resId = R.string.NotificationFermentationRamping;
            break;
         case AckDryHop:
            resId = R.string.AckDryHop;
            break;
         case ReadyToAddHops:
            resId = R.string.ReadyToAddHops;
            break;
         // Reached only if a constant is added without a case here. It then throws instead of
         // returning a wrong id.
         default:
            throw new NoWhenBranchMatchedException();
      }
      return resId;
   }
}
