// Stand-in for kodein-android 2.x com.github.salomonbrys.kodein.android.KodeinApplication (not served by Maven Central).
package c.b.a.a.m;

import c.b.a.a.f_2;

/**
 * Stands in for kodein-android 2.x {@code com.github.salomonbrys.kodein.android.KodeinApplication}:
 * the Application implements it; {@code a()} (getKodein) returns the application's Kodein.
 */
public interface b_2 {
    f_2 a();
}
