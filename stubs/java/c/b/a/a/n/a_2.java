// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.internal.KodeinContainer (Kodein 2 is not served by Maven Central).
package c.b.a.a.n;

import java.util.HashMap;
import java.util.Map;

import c.b.a.a.f_2;
import kotlin.jvm.functions.Function0;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.internal.KodeinContainer}: holds the
 * bindings; {@code f(key)} (nonNullProvider) returns a function giving the bound instance, and
 * throws when nothing is bound to the key.
 */
public final class a_2 {
    private final f_2 kodein;
    private final Map<f_2.a_2, c.b.a.a.a_2<?>> bindings;

    public a_2(f_2 kodein, Map<f_2.a_2, c.b.a.a.a_2<?>> bindings) {
        this.kodein = kodein;
        this.bindings = new HashMap<>(bindings);
    }

    public final Function0<Object> f(f_2.a_2 bind) {
        final c.b.a.a.a_2<?> factory = bindings.get(bind);
        if (factory == null) {
            throw new IllegalStateException("No provider found for " + bind);
        }
        return new Function0<Object>() {
            @Override
            public Object invoke() {
                return factory.a(kodein);
            }
        };
    }
}
