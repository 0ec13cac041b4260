/*
 * Immutable pair of a region preference and a locale region, both of which may be null. Equality
 * and hashing cover both fields.
 */
package com.fentazo.app.util;

import kotlin.jvm.internal.Intrinsics;

final class RegionPair {

    private final String regionPreference;
    private final String localeRegion;

    public final String getRegionPreference() {
        return this.regionPreference;
    }

    public final String getLocaleRegion() {
        return this.localeRegion;
    }

    public RegionPair(String regionPreference,
                      String localeRegion) {
        super();
        this.regionPreference = regionPreference;
        this.localeRegion = localeRegion;
    }

    public String toString() {
        return "RegionPair(regionPreference=" + this.regionPreference + ", localeRegion=" + this.localeRegion + ")";
    }

    public int hashCode() {
        String preference = this.regionPreference;
        // The preference hash is scaled by 31 and the region hash is added; a null field counts as
        // 0, so two nulls hash to 0.
        int result = (preference != null ? preference.hashCode() : 0) * 31;
        String region = this.localeRegion;
        return result + (region != null ? region.hashCode() : 0);
    }

    /**
     * Equal when it is the same object, or another RegionPair whose two fields both match, with
     * null matching only null.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RegionPair) {
                RegionPair pair = (RegionPair) other;
                if (Intrinsics.areEqual(this.regionPreference, pair.regionPreference) && Intrinsics.areEqual(this.localeRegion, pair.localeRegion)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
