// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.Factory (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.Factory<Unit, T>} as made by
 * {@code provider {}} / {@code singleton {}} ({@link ScopesKt}): gives the bound instance, built with the
 * container's Kodein as receiver so that it can look up other bindings.
 */
public interface Factory<T> {
    T getInstance(Kodein kodein);
}
