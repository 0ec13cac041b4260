// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.InjectedInstance (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import com.github.salomonbrys.kodein.internal.KodeinContainer;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.InjectedInstance<T>}: an injected
 * value that is the instance bound to its key, looked up when the injector injects.
 */
public final class InjectedInstance<T> extends Injected<T> {
    public InjectedInstance(Kodein.Bind bind) {
        super(bind);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T getInjection(KodeinContainer container) {
        return (T) container.nonNullProvider(bind).invoke();
    }
}
