/*
 * Maps the event type strings used in push data to enum constants; fromValue scans all constants
 * and returns null when none matches, as it does for null.
 */
package com.fentazo.app.push;

public enum PushEventType {
    ZONE_CHANGED("zoneChanged"),
    EOF_NOT_DETECTED("fermentationNotDetected"),
    COMPLETED_BREW("completedBrew");

    public static final Companion Companion = new Companion();
    private final String value;

    PushEventType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    // Static form of Companion.fromValue, as Kotlin's @JvmStatic makes it.
    public static PushEventType fromValue(String value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Linear search over values(): "zoneChanged" gives ZONE_CHANGED, while "ZONE_CHANGED"
         * gives null because only the value strings are compared.
         */
        public final PushEventType fromValue(String value) {
            PushEventType[] types = PushEventType.values();
            for (int i = 0; i < types.length; i++) {
                PushEventType type = types[i];
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
