// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.TypeTokenKt (Kodein 2 is not served by Maven Central).
package com.github.salomonbrys.kodein;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.TypeTokenKt}: {@code needPTWrapper()}
 * tells whether this runtime's ParameterizedType lacks a usable equals/hashCode,
 * in which case callers wrap parameterized types in {@link KodeinParameterizedType}.
 */
public final class TypeTokenKt {
    private static Boolean needWrapper;

    private TypeTokenKt() {
    }

    public static synchronized boolean needPTWrapper() {
        if (needWrapper == null) {
            Type first = new TypeToken<List<String>>() {
            }.getType();
            Type second = new TypeToken<List<String>>() {
            }.getType();
            needWrapper = !(first instanceof ParameterizedType)
                    || !first.equals(second) || first.hashCode() != second.hashCode();
        }
        return needWrapper;
    }
}
