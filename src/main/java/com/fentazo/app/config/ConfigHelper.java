package com.fentazo.app.config;

import android.content.Context;

import au.com.outware.neanderthal.Neanderthal;

import com.google.gson.GsonBuilder;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.InputStreamReader;
import java.util.Map;

public final class ConfigHelper {
    public static final ConfigHelper INSTANCE = new ConfigHelper();
    private static final String APP_CONFIG_FILE = "appConfig.json";

    private static Map<String, ? extends ConfigVariant> availableVariants;

    private ConfigHelper() {
    }

    public static String getAuthHostUrl() {
        return getHttpProtocol() + "://" + ((ConfigVariant) Neanderthal.getConfiguration()).authHost;
    }

    public static String getHttpProtocol() {
        return "https";
    }

    public static String getPushServerFile() {
        String pushServerFile = ((ConfigVariant) Neanderthal.getConfiguration()).pushServerFile;
        // Fails with an exception instead of returning null when the variant has no push server
        // file.
        Intrinsics.checkNotNullExpressionValue(pushServerFile, "Neanderthal.getConfigura…Variant>().pushServerFile");
        return pushServerFile;
    }

    public static String getRestHostUrl() {
        return getHttpProtocol() + "://" + ((ConfigVariant) Neanderthal.getConfiguration()).restHost;
    }

    /**
     * Returns a pair only when the username and the password are both non-null and pass the
     * StringsKt.isBlank check; otherwise returns null, and callers must handle that.
     */
    public static Pair<String, String> getStoreCredentials() {
        ConfigVariant variant = (ConfigVariant) Neanderthal.getConfiguration();
        // isBlank treats empty and whitespace-only strings as blank, so a username of spaces
        // counts as missing.
        boolean usernameBlank = variant.storeUsername == null || StringsKt.isBlank(variant.storeUsername);
        if (!usernameBlank) {
            boolean passwordBlank;
            if (variant.storePassword == null || StringsKt.isBlank(variant.storePassword)) {
                passwordBlank = true;
            } else {
                passwordBlank = false;
            }
            if (!passwordBlank) {
                return new Pair<>(variant.storeUsername, variant.storePassword);
            }
        }
        return null;
    }

    public static String getStoreHostUrl() {
        return getHttpProtocol() + "://" + ((ConfigVariant) Neanderthal.getConfiguration()).storeHost;
    }

    public static String getDeviceHost() {
        // Unlike the other host getters, returns the bare host with no protocol prefix.
        return ((ConfigVariant) Neanderthal.getConfiguration()).deviceHost;
    }

    /**
     * Must run before any getter here. Reads the asset, parses it, keeps the variant map, then
     * hands the variants and default name to Neanderthal.initialise.
     */
    public final void init(Context context) {
        // Any failure here, from a missing asset, bad JSON or a null variants map, is caught and
        // rethrown unchanged.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(APP_CONFIG_FILE))) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppConfig config = new GsonBuilder().create().fromJson(reader, AppConfig.class);
            Map<String, ConfigVariant> baseVariants = config.variants;
            // Throws when the JSON has no variants entry, so a config without variants never
            // reaches Neanderthal.
            Intrinsics.checkNotNullExpressionValue(baseVariants, "baseVariants.variants");
            availableVariants = baseVariants;
            Neanderthal.initialise(context, config.variants, config.defaultVariant);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable propagates as is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
