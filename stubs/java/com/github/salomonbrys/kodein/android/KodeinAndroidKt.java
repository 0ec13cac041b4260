// Stand-in for kodein-android 2.x com.github.salomonbrys.kodein.android.KodeinAndroidKt (not served by Maven Central).
package com.github.salomonbrys.kodein.android;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.github.salomonbrys.kodein.Kodein;
import kotlin.jvm.functions.Function0;

/**
 * Stands in for kodein-android 2.x {@code com.github.salomonbrys.kodein.android.KodeinAndroidKt}:
 * {@code appKodein(context)} / {@code appKodein(fragment)} give a function returning the Kodein of the
 * application, which implements {@link KodeinApplication}.
 */
public final class KodeinAndroidKt {
    private KodeinAndroidKt() {
    }

    public static Function0<Kodein> appKodein(final Context context) {
        return new Function0<Kodein>() {
            @Override
            public Kodein invoke() {
                return ((KodeinApplication) context.getApplicationContext()).getKodein();
            }
        };
    }

    public static Function0<Kodein> appKodein(final Fragment fragment) {
        return new Function0<Kodein>() {
            @Override
            public Kodein invoke() {
                return ((KodeinApplication) fragment.requireActivity().getApplicationContext()).getKodein();
            }
        };
    }
}
