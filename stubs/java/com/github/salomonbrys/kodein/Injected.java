// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.Injected (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import com.github.salomonbrys.kodein.internal.KodeinContainer;

import kotlin.reflect.KProperty;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.Injected<T>}: a property delegate
 * registered with a {@link KodeinInjector}; it holds its value once the injector has injected a
 * Kodein. {@code getValue} also serves Kotlin's {@code by}.
 */
public abstract class Injected<T> {
    protected final Kodein.Bind bind;
    private boolean injected;
    private T value;

    protected Injected(Kodein.Bind bind) {
        this.bind = bind;
    }

    protected abstract T getInjection(KodeinContainer container);

    final void inject(KodeinContainer container) {
        value = getInjection(container);
        injected = true;
    }

    public final T getValue(Object thisRef, KProperty<?> property) {
        if (!injected) {
            throw new IllegalStateException("Value " + bind + " has not been injected");
        }
        return value;
    }
}
