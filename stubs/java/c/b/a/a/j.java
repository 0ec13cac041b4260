// Stand-in for Kodein 2.x com.github.salomonbrys.kodein.TypeToken (Kodein 2 is not served by Maven Central).
package c.b.a.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stands in for Kodein 2.x {@code com.github.salomonbrys.kodein.TypeToken<T>}: subclassed (often
 * anonymously) so that the generic argument survives erasure; {@code b()} (getType) returns it.
 */
public abstract class j<T> {
    protected j() {
    }

    public Type b() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}
