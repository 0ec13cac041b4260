// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.Kodein (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import com.github.salomonbrys.kodein.internal.KodeinContainer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.Kodein}: a container built from a
 * configuration lambda run over a {@link Builder}, which binds {@link Bind keys} (type + tag) to
 * factories and imports {@link Module modules}. {@code getContainer()} returns the container used
 * for lookups.
 */
public final class Kodein {
    private final KodeinContainer container;

    /** Kotlin's synthetic default constructor of {@code Kodein(allowSilentOverride = false, init)}. */
    public Kodein(boolean allowSilentOverride, Function1<? super Builder, Unit> init, int defaults, DefaultConstructorMarker marker) {
        Builder builder = new Builder((defaults & 1) != 0 ? false : allowSilentOverride);
        init.invoke(builder);
        container = new KodeinContainer(this, builder.bindings);
    }

    public final KodeinContainer getContainer() {
        return container;
    }

    /** Kodein.Bind: the binding key, a type and an optional tag. */
    public static final class Bind {
        private final Type type;
        private final Object tag;

        public Bind(Type type, Object tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Bind)) {
                return false;
            }
            Bind that = (Bind) other;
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
    public static final class Builder {
        private final boolean allowSilentOverride;
        private final Map<Bind, Factory<?>> bindings;

        Builder(boolean allowSilentOverride) {
            this(allowSilentOverride, new HashMap<Bind, Factory<?>>());
        }

        private Builder(boolean allowSilentOverride, Map<Bind, Factory<?>> bindings) {
            this.allowSilentOverride = allowSilentOverride;
            this.bindings = bindings;
        }

        /** Kotlin's synthetic {@code import$default(module, allowOverride = false)}. */
        public static void import$default(Builder builder, Module module, boolean allowOverride, int defaults, Object marker) {
            module.init.invoke(new Builder(module.allowSilentOverride, builder.bindings));
        }

        /** Builder.TypeBinder: {@code with(factory)} binds the key to the factory. */
        public final class TypeBinder<T> {
            private final Bind bind;
            private final Boolean overrides;

            public TypeBinder(Bind bind, Boolean overrides) {
                this.bind = bind;
                this.overrides = overrides;
            }

            public final void with(Factory<? extends T> factory) {
                if (overrides == null && !allowSilentOverride && bindings.containsKey(bind)) {
                    throw new IllegalStateException("Binding " + bind + " must not override an existing binding.");
                }
                bindings.put(bind, factory);
            }
        }
    }

    /** Kodein.Module: a reusable set of bindings, imported into a Builder. */
    public static final class Module {
        private final boolean allowSilentOverride;
        private final Function1<? super Builder, Unit> init;

        /** Kotlin's synthetic default constructor of {@code Module(allowSilentOverride = false, init)}. */
        public Module(boolean allowSilentOverride, Function1<? super Builder, Unit> init, int defaults, DefaultConstructorMarker marker) {
            this.allowSilentOverride = (defaults & 1) != 0 ? false : allowSilentOverride;
            this.init = init;
        }
    }
}
