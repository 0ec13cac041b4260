// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.TypeToken (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.TypeToken<T>}: subclassed (often
 * anonymously) so that the generic argument survives erasure; {@code getType()} returns it.
 */
public abstract class TypeToken<T> {
    protected TypeToken() {
    }

    public Type getType() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}
