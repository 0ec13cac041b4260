// Stand-in for Outware Neanderthal au.com.outware.neanderthal.Neanderthal (not served by Maven Central).
package b.a.a.a;

import android.content.Context;

import java.util.Map;

/**
 * Stands in for Outware's Neanderthal ({@code au.com.outware.neanderthal.Neanderthal}):
 * {@code b(context, variants, defaultVariant)} (initialise) keeps the configuration variants and the
 * default variant's name; {@code a()} (getConfiguration) returns the default variant.
 */
public final class a_2 {
    private static Map<String, ?> variants;
    private static String defaultVariant;

    private a_2() {
    }

    public static synchronized void b(Context context, Map<String, ?> variants, String defaultVariant) {
        a_2.variants = variants;
        a_2.defaultVariant = defaultVariant;
    }

    public static synchronized Object a() {
        if (variants == null) {
            throw new IllegalStateException("Neanderthal has not been initialised");
        }
        return variants.get(defaultVariant);
    }
}
