package com.fentazo.app.push;

import android.os.Bundle;

/**
 * The brewer event of a push message, as MainActivity reads it from the bundle that
 * EsFirebaseMessagingService puts on the notification's intent: the message's data, whose values
 * are strings. type is a PushEventType value; brewId and brewerId name the brew and the brewer.
 */
public final class BrewerNotification {
    private final String type;
    private final Integer brewId;
    private final Integer brewerId;

    private BrewerNotification(String type, Integer brewId, Integer brewerId) {
        this.type = type;
        this.brewId = brewId;
        this.brewerId = brewerId;
    }

    public final String getType() {
        return this.type;
    }

    public final Integer getBrewId() {
        return this.brewId;
    }

    public final Integer getBrewerId() {
        return this.brewerId;
    }

    /**
     * Returns null for a null bundle, and for one that names neither an event type nor a brewer
     * (a message that carries only a body). A missing brewId or brewerId reads as null.
     */
    public static BrewerNotification fromBundle(Bundle bundle) {
        if (bundle == null || (bundle.getString("type") == null && bundle.getString("brewerId") == null)) {
            return null;
        }
        return new BrewerNotification(bundle.getString("type"), toInteger(bundle.getString("brewId")), toInteger(bundle.getString("brewerId")));
    }

    private static Integer toInteger(String value) {
        return value == null ? null : Integer.valueOf(value);
    }
}
