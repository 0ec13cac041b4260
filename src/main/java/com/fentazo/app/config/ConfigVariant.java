/*
 * Settings of one config variant as parsed by Gson; keys absent from the JSON leave their field
 * null.
 */
package com.fentazo.app.config;

public class ConfigVariant {
    public String restHost = null;
    public String authHost = null;
    public String storeHost = null;
    public String storeUsername = null;
    public String storePassword = null;
    public String pushServerFile = null;
    public String deviceHost = null;

}
