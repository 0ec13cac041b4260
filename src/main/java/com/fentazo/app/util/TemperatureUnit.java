/*
 * Converts a Celsius reading to this unit; Fahrenheit uses 9/5 × C + 32, so 20 °C gives 68.
 */
package com.fentazo.app.util;

public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT;

    public final double convert(double celsius) {
        switch (this) {
            case CELSIUS:
                return celsius;
            case FAHRENHEIT:
                return 9.0D / 5.0D * celsius + 32.0D;
            default:
                throw new AssertionError("Unknown Temperature Unit" + this);
        }
    }
}
