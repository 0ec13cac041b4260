// Stand-in for kodein-android 2.x com.github.salomonbrys.kodein.android.KodeinApplication (not served by Maven Central).
package com.github.salomonbrys.kodein.android;

import com.github.salomonbrys.kodein.Kodein;

/**
 * Stands in for kodein-android 2.x {@code com.github.salomonbrys.kodein.android.KodeinApplication}:
 * the Application implements it; {@code getKodein()} returns the application's Kodein.
 */
public interface KodeinApplication {
    Kodein getKodein();
}
