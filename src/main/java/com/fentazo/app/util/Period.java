/*
 * Four time spans, from an hour up to a month, with no values attached.
 */
package com.fentazo.app.util;

public enum Period {
    HOUR,
    DAY,
    WEEK,
    MONTH;
}
