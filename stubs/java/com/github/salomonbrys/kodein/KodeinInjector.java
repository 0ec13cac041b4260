// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.KodeinInjector (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.KodeinInjector}: {@code register(injected)} keeps an injected value and returns it; {@code inject(kodein)} fills every one
 * of them from that Kodein. Values registered after the injection are filled at once.
 */
public final class KodeinInjector {
    private final List<Injected<?>> injectedValues = new ArrayList<>();
    private Kodein kodein;

    public KodeinInjector() {
    }

    public final <T> Injected<T> register(Injected<T> injected) {
        injectedValues.add(injected);
        if (kodein != null) {
            injected.inject(kodein.getContainer());
        }
        return injected;
    }

    public final void inject(Kodein kodein) {
        this.kodein = kodein;
        for (Injected<?> injected : injectedValues) {
            injected.inject(kodein.getContainer());
        }
    }
}
