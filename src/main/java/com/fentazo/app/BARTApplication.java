/*
 * Builds a Kodein dependency container and uses it to start up the app. The container's
 * configuration binds this application as a singleton Context tagged "application", then imports
 * four provider modules from StoreProviders. On startup, onCreate sets up config and cookies, then
 * takes a SessionStore, a Picasso instance and a Dispatcher from the container in that order, each
 * through the same type-token check. The Dispatcher is held by a local broadcast receiver that
 * sends a shutdown action on logout, and a local notification service is scheduled last.
 */
package com.fentazo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinParameterizedType;
import com.github.salomonbrys.kodein.ScopesKt;
import com.github.salomonbrys.kodein.TypeToken;
import com.github.salomonbrys.kodein.TypeTokenKt;
import com.github.salomonbrys.kodein.android.KodeinApplication;
import com.github.salomonbrys.kodein.internal.KodeinContainer;
import com.squareup.picasso.Picasso;

import com.fentazo.app.config.ConfigHelper;
import com.fentazo.app.data.Action;
import com.fentazo.app.data.Dispatcher;
import com.fentazo.app.data.LocalNotificationServiceScheduler;
import com.fentazo.app.data.SessionStore;
import com.fentazo.app.data.SessionStoreKt;
import com.fentazo.app.providers.StoreProviders;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class BARTApplication extends MultiDexApplication implements KodeinApplication {
    private final String configFileName = "appConfig.json";
    /**
     * Created once per application object with KodeinConfig as its binding setup; getKodein
     * returns this same instance, so every lookup in onCreate sees these bindings.
     */
    private final Kodein kodein = new Kodein(false, new KodeinConfig(), 1, null);

    @Override
    public Kodein getKodein() {
        return this.kodein;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigHelper.INSTANCE.init(this);
        // Before Lollipop, CookieSyncManager must exist before CookieManager is used; from API 21
        // on, CookieManager syncs on its own, so the call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // Remote WebView debugging is enabled only for debuggable builds, and only on API 19 and up,
        // where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        KodeinContainer sessionContainer = getKodein().getContainer();
        // The anonymous subclass records SessionStore as its generic argument, which getType reads
        // back at runtime.
        Type sessionStoreType = new TypeToken<SessionStore>() {
        }.getType();
        // Parameterized types may need wrapping; anything that is neither parameterized nor a class is rejected
        boolean sessionStoreParameterized = sessionStoreType instanceof ParameterizedType;
        if (sessionStoreParameterized && TypeTokenKt.needPTWrapper()) {
            sessionStoreType = new KodeinParameterizedType((ParameterizedType) sessionStoreType);
        } else if (!sessionStoreParameterized && !(sessionStoreType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // Looks up the untagged (null tag) SessionStore binding, and revalidates the store before
        // the image loader and dispatcher are resolved.
        SessionStore sessionStore = (SessionStore) sessionContainer.nonNullProvider(new Kodein.Bind(sessionStoreType, null)).invoke();
        sessionStore.revalidateStore();
        KodeinContainer imageLoaderContainer = getKodein().getContainer();
        Type imageLoaderType = new TypeToken<Picasso>() {
        }.getType();
        boolean imageLoaderParameterized = imageLoaderType instanceof ParameterizedType;
        if (imageLoaderParameterized && TypeTokenKt.needPTWrapper()) {
            imageLoaderType = new KodeinParameterizedType((ParameterizedType) imageLoaderType);
        } else if (!imageLoaderParameterized && !(imageLoaderType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // Picasso accepts a singleton only if none has been set or created yet, otherwise it
        // throws IllegalStateException, so this has to run before any code calls the default
        // Picasso instance.
        Picasso.setSingletonInstance((Picasso) imageLoaderContainer.nonNullProvider(new Kodein.Bind(imageLoaderType, null)).invoke());
        KodeinContainer dispatcherContainer = getKodein().getContainer();
        Type dispatcherType = new TypeToken<Dispatcher>() {
        }.getType();
        boolean dispatcherParameterized = dispatcherType instanceof ParameterizedType;
        if (dispatcherParameterized && TypeTokenKt.needPTWrapper()) {
            dispatcherType = new KodeinParameterizedType((ParameterizedType) dispatcherType);
        } else if (!dispatcherParameterized && !(dispatcherType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // Declared final so the anonymous receiver below can hold it.
        final Dispatcher dispatcher = (Dispatcher) dispatcherContainer.nonNullProvider(new Kodein.Bind(dispatcherType, null)).invoke();
        // Shut down the data layer when a logout broadcast arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered with LocalBroadcastManager, so only broadcasts sent
                // inside this app's process reach it; each logout broadcast sends a new Shutdown
                // action.
                dispatcher.dispatch(new Action.Shutdown());
            }
        }, new IntentFilter(SessionStoreKt.getBART_LOGOUT_INTENT_ACTION()));
        // Runs last, after the container lookups and the logout receiver are set up.
        new LocalNotificationServiceScheduler(this).scheduleLocalNotificationService();
    }

    /**
     * Kodein calls this lambda with its Builder; invoke casts the argument and hands it to
     * configure, then returns Unit.
     */
    private final class KodeinConfig extends Lambda implements Function1 {
        public final void configure(Kodein.Builder kodeinConfig) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kodeinConfig, "$receiver");
            Type contextType = new TypeToken<Context>() {
            }.getType();
            boolean contextParameterized = contextType instanceof ParameterizedType;
            if (contextParameterized && TypeTokenKt.needPTWrapper()) {
                contextType = new KodeinParameterizedType((ParameterizedType) contextType);
            } else if (!contextParameterized && !(contextType instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }
            // The key pairs the Context type with the tag "application", so only lookups for
            // Context that give this exact tag match this binding.
            Kodein.Bind contextKey = new Kodein.Bind(contextType, "application");
            // Singleton scope calls ApplicationBinding at most once and reuses the result, which
            // is the enclosing application object.
            kodeinConfig.new TypeBinder<>(contextKey, null).with(ScopesKt.singleton(kodeinConfig, new ApplicationBinding()));
            // The four modules are imported after the Context binding, in this order, into the
            // same builder.
            Kodein.Builder.import$default(kodeinConfig, StoreProviders.getShelfPages(), false, 2, null);
            Kodein.Builder.import$default(kodeinConfig, StoreProviders.getSessionNetwork(), false, 2, null);
            Kodein.Builder.import$default(kodeinConfig, StoreProviders.getBrewStore(), false, 2, null);
            Kodein.Builder.import$default(kodeinConfig, StoreProviders.getBrewers(), false, 2, null);
        }

        /**
         * Arity 1 matches the single Builder argument passed to invoke.
         */
        KodeinConfig() {
            super(1);
        }

        @Override
        public Object invoke(Object receiver) {
            configure((Kodein.Builder) receiver);
            return Unit.INSTANCE;
        }

        private final class ApplicationBinding extends Lambda<BARTApplication> implements Function1<Kodein, BARTApplication> {
            @Override
            public final BARTApplication invoke(Kodein $receiver) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($receiver, "$receiver");
                return BARTApplication.this;
            }

            ApplicationBinding() {
                super(1);
            }
        }
    }
}
