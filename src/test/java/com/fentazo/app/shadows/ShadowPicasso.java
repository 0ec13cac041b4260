package com.fentazo.app.shadows;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts a new application in the same JVM, as a new process would: the application's Picasso
 * replaces the one a former test's application set, instead of failing as "already set".
 */
@Implements(Picasso.class)
public class ShadowPicasso {
    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
