// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.InjectedInstance (Kodein 2 is not served by Maven Central).
package c.b.a.a;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.InjectedInstance<T>}: an injected
 * value that is the instance bound to its key, looked up when the injector injects.
 */
public final class d_2<T> extends c_2<T> {
    public d_2(f_2.a_2 bind) {
        super(bind);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T a(c.b.a.a.n.a_2 container) {
        return (T) container.f(bind).invoke();
    }
}
