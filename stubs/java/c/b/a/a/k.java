// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.TypeTokenKt (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.TypeTokenKt}: {@code a()}
 * (_needPTWrapper) tells whether this runtime's ParameterizedType lacks a usable equals/hashCode,
 * in which case callers wrap parameterized types in {@link h_2}.
 */
public final class k {
    private static Boolean needWrapper;

    private k() {
    }

    public static synchronized boolean a() {
        if (needWrapper == null) {
            Type first = new j<List<String>>() {
            }.b();
            Type second = new j<List<String>>() {
            }.b();
            needWrapper = !(first instanceof ParameterizedType)
                    || !first.equals(second) || first.hashCode() != second.hashCode();
        }
        return needWrapper;
    }
}
