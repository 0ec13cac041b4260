// Stand-in for kodein-android 2.x com.github.salomonbrys.kodein.android.KodeinAndroidKt (not served by Maven Central).
package c.b.a.a.m;

import android.content.Context;

import androidx.fragment.app.Fragment;

import c.b.a.a.f_2;
import kotlin.jvm.functions.Function0;

/**
 * Stands in for kodein-android 2.x {@code com.github.salomonbrys.kodein.android.KodeinAndroidKt}:
 * {@code a(context)} / {@code b(fragment)} (appKodein) give a function returning the Kodein of the
 * application, which implements {@link b_2}.
 */
public final class a_2 {
    private a_2() {
    }

    public static Function0<f_2> a(final Context context) {
        return new Function0<f_2>() {
            @Override
            public f_2 invoke() {
                return ((b_2) context.getApplicationContext()).a();
            }
        };
    }

    public static Function0<f_2> b(final Fragment fragment) {
        return new Function0<f_2>() {
            @Override
            public f_2 invoke() {
                return ((b_2) fragment.requireActivity().getApplicationContext()).a();
            }
        };
    }
}
