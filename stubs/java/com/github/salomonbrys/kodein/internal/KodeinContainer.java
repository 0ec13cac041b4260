// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.internal.KodeinContainer (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein.internal;

import java.util.HashMap;
import java.util.Map;

import com.github.salomonbrys.kodein.Factory;
import com.github.salomonbrys.kodein.Kodein;
import kotlin.jvm.functions.Function0;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.internal.KodeinContainer}: holds the
 * bindings; {@code nonNullProvider(key)} returns a function giving the bound instance, and
 * throws when nothing is bound to the key.
 */
public final class KodeinContainer {
    private final Kodein kodein;
    private final Map<Kodein.Bind, Factory<?>> bindings;

    public KodeinContainer(Kodein kodein, Map<Kodein.Bind, Factory<?>> bindings) {
        this.kodein = kodein;
        this.bindings = new HashMap<>(bindings);
    }

    public final Function0<Object> nonNullProvider(Kodein.Bind bind) {
        final Factory<?> factory = bindings.get(bind);
        if (factory == null) {
            throw new IllegalStateException("No provider found for " + bind);
        }
        return new Function0<Object>() {
            @Override
            public Object invoke() {
                return factory.getInstance(kodein);
            }
        };
    }
}
