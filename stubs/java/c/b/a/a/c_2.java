// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.Injected (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import kotlin.reflect.KProperty;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.Injected<T>}: a property delegate
 * registered with a {@link g_2 KodeinInjector}; it holds its value once the injector has injected a
 * Kodein. {@code e} is getValue under the name the Java callers use; {@code getValue} serves
 * Kotlin's {@code by}.
 */
public abstract class c_2<T> {
    protected final f_2.a_2 bind;
    private boolean injected;
    private T value;

    protected c_2(f_2.a_2 bind) {
        this.bind = bind;
    }

    protected abstract T a(c.b.a.a.n.a_2 container);

    final void inject(c.b.a.a.n.a_2 container) {
        value = a(container);
        injected = true;
    }

    public final T e(Object thisRef, KProperty<?> property) {
        if (!injected) {
            throw new IllegalStateException("Value " + bind + " has not been injected");
        }
        return value;
    }

    public final T getValue(Object thisRef, KProperty<?> property) {
        return e(thisRef, property);
    }
}
