/*
 * Gson target for the config asset: default variant name plus variants by name.
 */
package com.fentazo.app.config;

import java.util.Map;

public class AppConfig {
    public String defaultVariant = null;
    public Map<String, ConfigVariant> variants = null;
}
