/*
 * Contract for anything that reports an on or off state as a plain boolean.
 */
package com.fentazo.app.util;

public interface BooleanSource {
    boolean isEnabled();
}
