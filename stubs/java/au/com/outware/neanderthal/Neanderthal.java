// Stand-in for Outware Neanderthal au.com.outware.neanderthal.Neanderthal (not served by Maven Central).
package au.com.outware.neanderthal;

import android.content.Context;

import java.util.Map;

/**
 * Stands in for Outware's Neanderthal ({@code au.com.outware.neanderthal.Neanderthal}):
 * {@code initialise(context, variants, defaultVariant)} keeps the configuration variants and the
 * default variant's name; {@code getConfiguration()} returns the default variant.
 */
public final class Neanderthal {
    private static Map<String, ?> variants;
    private static String defaultVariant;

    private Neanderthal() {
    }

    public static synchronized void initialise(Context context, Map<String, ?> variants, String defaultVariant) {
        Neanderthal.variants = variants;
        Neanderthal.defaultVariant = defaultVariant;
    }

    public static synchronized Object getConfiguration() {
        if (variants == null) {
            throw new IllegalStateException("Neanderthal has not been initialised");
        }
        return variants.get(defaultVariant);
    }
}
