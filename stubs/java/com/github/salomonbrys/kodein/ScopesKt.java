// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.ScopesKt (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import kotlin.jvm.functions.Function1;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.ScopesKt}: {@code provider}
 * (a new instance on every lookup), {@code singleton} (built on the first lookup, then kept).
 */
public final class ScopesKt {
    private ScopesKt() {
    }

    public static <T> Factory<T> provider(Kodein.Builder builder, final Function1<? super Kodein, ? extends T> creator) {
        return new Factory<T>() {
            @Override
            public T getInstance(Kodein kodein) {
                return creator.invoke(kodein);
            }
        };
    }

    public static <T> Factory<T> singleton(Kodein.Builder builder, final Function1<? super Kodein, ? extends T> creator) {
        return new Factory<T>() {
            private boolean built;
            private T instance;

            @Override
            public synchronized T getInstance(Kodein kodein) {
                if (!built) {
                    instance = creator.invoke(kodein);
                    built = true;
                }
                return instance;
            }
        };
    }
}
