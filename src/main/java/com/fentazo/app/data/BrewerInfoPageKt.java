/*
 * Holds Kotlin extension functions on Brew and Profile, exposed as static methods whose first
 * parameter is the receiver. isInLimits reports whether a brew's measured temperature is within 10
 * of the profile's target for the brew's current zone. targetTempForZone picks that target from
 * the profile's four zone fields.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewZone;
import com.fentazo.app.network.model.Profile;
import com.fentazo.app.network.model.TimeSeriesLog;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class BrewerInfoPageKt {
    public static final boolean isInLimits(Brew $this$isInLimits) {
        Intrinsics.checkNotNullParameter($this$isInLimits,"$this$isInLimits" );

        // targetTempForZone is called only when the profile is non-null, because it rejects a null
        // receiver.
        Double optemp = $this$isInLimits.getProfile() != null?
                targetTempForZone($this$isInLimits.getProfile(), $this$isInLimits.getCurrentZone()) : null;
        // Any missing piece (status, profile, target or measured temperature) gives false.
        // Example: target 20 and measured 28 differ by 8, so the result is true; 31 differs by 11,
        // so false; a difference of exactly 10 still counts as true.
        boolean inLimits = ($this$isInLimits.getStatus() == null || $this$isInLimits.getProfile() == null || optemp == null || $this$isInLimits.getStatus().getTempBrew() == null?
                false : (Math.abs(optemp.doubleValue() - $this$isInLimits.getStatus().getTempBrew()) <= 10d?
                true : false));

        return inLimits;
    }

    /**
     * A null zone or None gives null, which isInLimits treats as out of limits. A BrewZone
     * constant not listed here throws NoWhenBranchMatchedException.
     */
    public static final Double targetTempForZone(Profile $this$targetTempForZone, BrewZone zone) {
        Intrinsics.checkNotNullParameter($this$targetTempForZone, "$this$targetTempForZone");

        Double res = null;
        // A null zone skips the switch, which would throw on null, and the result stays null.
        if (zone != null) {
            switch(zone) {
                case None:
                    res = null;
                    break;
                case Propagate:
                    res = $this$targetTempForZone.getZone1();
                    break;
                case Ferment:
                    res = $this$targetTempForZone.getZone2();
                    break;
                case Kegging:
                    res = $this$targetTempForZone.getZone3();
                    break;
                case Storage:
                    res = $this$targetTempForZone.getZone4();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        return res;
    }
}
