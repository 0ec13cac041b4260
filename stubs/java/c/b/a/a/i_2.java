// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.ScopesKt (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import kotlin.jvm.functions.Function1;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.ScopesKt}: {@code a} = provider
 * (a new instance on every lookup), {@code b} = singleton (built on the first lookup, then kept).
 */
public final class i_2 {
    private i_2() {
    }

    public static <T> a_2<T> a(f_2.b_2 builder, final Function1<? super f_2, ? extends T> creator) {
        return new a_2<T>() {
            @Override
            public T a(f_2 kodein) {
                return creator.invoke(kodein);
            }
        };
    }

    public static <T> a_2<T> b(f_2.b_2 builder, final Function1<? super f_2, ? extends T> creator) {
        return new a_2<T>() {
            private boolean built;
            private T instance;

            @Override
            public synchronized T a(f_2 kodein) {
                if (!built) {
                    instance = creator.invoke(kodein);
                    built = true;
                }
                return instance;
            }
        };
    }
}
