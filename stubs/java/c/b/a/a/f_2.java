// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.Kodein (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.Kodein}: a container built from a
 * configuration lambda run over a {@link b_2 Builder}, which binds {@link a_2 keys} (type + tag) to
 * factories and imports {@link e_2 modules}. {@code a()} returns the container used for lookups.
 */
public final class f_2 {
    private final c.b.a.a.n.a_2 container;

    /** Kotlin's synthetic default constructor of {@code Kodein(allowSilentOverride = false, init)}. */
    public f_2(boolean allowSilentOverride, Function1<? super b_2, Unit> init, int defaults, DefaultConstructorMarker marker) {
        b_2 builder = new b_2((defaults & 1) != 0 ? false : allowSilentOverride);
        init.invoke(builder);
        container = new c.b.a.a.n.a_2(this, builder.bindings);
    }

    public final c.b.a.a.n.a_2 a() {
        return container;
    }

    /** Kodein.Bind: the binding key, a type and an optional tag. */
    public static final class a_2 {
        private final Type type;
        private final Object tag;

        public a_2(Type type, Object tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof a_2)) {
                return false;
            }
            a_2 that = (a_2) other;
            return type.equals(that.type) && Objects.equals(tag, that.tag);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + Objects.hashCode(tag);
        }

        @Override
        public String toString() {
            return "bind<" + type.getTypeName() + ">(" + (tag == null ? "" : "\"" + tag + "\"") + ")";
        }
    }

    /** Kodein.Builder: collects the bindings of a container. */
    public static final class b_2 {
        private final boolean allowSilentOverride;
        private final Map<f_2.a_2, c.b.a.a.a_2<?>> bindings;

        b_2(boolean allowSilentOverride) {
            this(allowSilentOverride, new HashMap<f_2.a_2, c.b.a.a.a_2<?>>());
        }

        private b_2(boolean allowSilentOverride, Map<f_2.a_2, c.b.a.a.a_2<?>> bindings) {
            this.allowSilentOverride = allowSilentOverride;
            this.bindings = bindings;
        }

        /** Kotlin's synthetic {@code import$default(module, allowOverride = false)}. */
        public static void d(b_2 builder, e_2 module, boolean allowOverride, int defaults, Object marker) {
            module.init.invoke(new b_2(module.allowSilentOverride, builder.bindings));
        }

        /** Builder.TypeBinder: {@code a(factory)} (with) binds the key to the factory. */
        public final class a_2<T> {
            private final f_2.a_2 bind;
            private final Boolean overrides;

            public a_2(f_2.a_2 bind, Boolean overrides) {
                this.bind = bind;
                this.overrides = overrides;
            }

            public final void a(c.b.a.a.a_2<? extends T> factory) {
                if (overrides == null && !allowSilentOverride && bindings.containsKey(bind)) {
                    throw new IllegalStateException("Binding " + bind + " must not override an existing binding.");
                }
                bindings.put(bind, factory);
            }
        }
    }

    /** Kodein.Module: a reusable set of bindings, imported into a Builder. */
    public static final class e_2 {
        private final boolean allowSilentOverride;
        private final Function1<? super b_2, Unit> init;

        /** Kotlin's synthetic default constructor of {@code Module(allowSilentOverride = false, init)}. */
        public e_2(boolean allowSilentOverride, Function1<? super b_2, Unit> init, int defaults, DefaultConstructorMarker marker) {
            this.allowSilentOverride = (defaults & 1) != 0 ? false : allowSilentOverride;
            this.init = init;
        }
    }
}
