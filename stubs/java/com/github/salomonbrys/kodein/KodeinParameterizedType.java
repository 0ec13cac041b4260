// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.KodeinParameterizedType (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.KodeinParameterizedType}: a
 * ParameterizedType wrapper with a structural equals/hashCode, so binding keys built from
 * different token instances match.
 */
public final class KodeinParameterizedType implements ParameterizedType {
    private final ParameterizedType type;

    public KodeinParameterizedType(ParameterizedType type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return type.getActualTypeArguments();
    }

    @Override
    public Type getRawType() {
        return type.getRawType();
    }

    @Override
    public Type getOwnerType() {
        return type.getOwnerType();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType that = (ParameterizedType) other;
        return Objects.equals(getRawType(), that.getRawType())
                && Objects.equals(getOwnerType(), that.getOwnerType())
                && Arrays.equals(getActualTypeArguments(), that.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getActualTypeArguments()) ^ Objects.hashCode(getOwnerType())
                ^ Objects.hashCode(getRawType());
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
