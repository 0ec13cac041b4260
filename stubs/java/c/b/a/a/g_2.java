// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.KodeinInjector (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.KodeinInjector}: {@code a(injected)}
 * (_register) keeps an injected value and returns it; {@code b(kodein)} (inject) fills every one
 * of them from that Kodein. Values registered after the injection are filled at once.
 */
public final class g_2 {
    private final List<c_2<?>> injectedValues = new ArrayList<>();
    private f_2 kodein;

    public g_2() {
    }

    public final <T> c_2<T> a(c_2<T> injected) {
        injectedValues.add(injected);
        if (kodein != null) {
            injected.inject(kodein.a());
        }
        return injected;
    }

    public final void b(f_2 kodein) {
        this.kodein = kodein;
        for (c_2<?> injected : injectedValues) {
            injected.inject(kodein.a());
        }
    }
}
