package com.fentazo.app.config;

import android.content.Context;

import b.a.a.a.a_2;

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
        return getHttpProtocol() + "://" + ((ConfigVariant) a_2.a()).authHost;
    }

    public static String getHttpProtocol() {
        return "https";
    }

    public static String getPushServerFile() {
        String pushServerFile = ((ConfigVariant) a_2.a()).pushServerFile;
        Intrinsics.checkNotNullExpressionValue(pushServerFile, "Neanderthal.getConfigura…Variant>().pushServerFile");
        return pushServerFile;
    }

    public static String getRestHostUrl() {
        return getHttpProtocol() + "://" + ((ConfigVariant) a_2.a()).restHost;
    }

    /**
     * Returns a pair only when the username and the password are both non-null and pass the
     * StringsKt.isBlank check; otherwise returns null, and callers must handle that.
     */
    public static Pair<String, String> getStoreCredentials() {
        ConfigVariant variant = (ConfigVariant) a_2.a();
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
        return getHttpProtocol() + "://" + ((ConfigVariant) a_2.a()).storeHost;
    }

    public static String getDeviceHost() {
        return ((ConfigVariant) a_2.a()).deviceHost;
    }

    /**
     * Must run before any getter here. Reads the asset, parses it, keeps the variant map, then
     * hands the variants and default name to a_2.b.
     */
    public final void init(Context context) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(APP_CONFIG_FILE))) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppConfig config = (AppConfig) new GsonBuilder().create().fromJson(reader, AppConfig.class);
            Map<String, ConfigVariant> baseVariants = config.variants;
            Intrinsics.checkNotNullExpressionValue(baseVariants, "baseVariants.variants");
            availableVariants = baseVariants;
            a_2.b(context, config.variants, config.defaultVariant);
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so any failure, checked IOException included, leaves init
            // unwrapped; the throw only tells the compiler the block ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
