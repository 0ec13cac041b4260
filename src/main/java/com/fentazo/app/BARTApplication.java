package com.fentazo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import c.b.a.a.f_2;
import c.b.a.a.h_2;
import c.b.a.a.i_2;
import c.b.a.a.j;
import c.b.a.a.k;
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

public final class BARTApplication extends MultiDexApplication implements c.b.a.a.m.b_2 {
    private final String configFileName = "appConfig.json";
    private final f_2 kodein = new f_2(false, new KodeinConfig(), 1, null);

    @Override
    public f_2 a() {
        return this.kodein;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config is loaded first, before cookies, dependency lookups or the notification scheduler
        // run.
        ConfigHelper.INSTANCE.init(this);
        // Below API 21 a CookieSyncManager must exist before CookieManager is used, so it is
        // created first.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE; remote WebView debugging is enabled only for
        // debuggable builds, and only on API 19 and up, where the call exists.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & 2) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        c.b.a.a.n.a_2 sessionContainer = a().a();
        Type sessionStoreType = new j<SessionStore>() {
        }.b();
        // Parameterized types may need wrapping; anything that is neither parameterized nor a class is rejected
        boolean sessionStoreParameterized = sessionStoreType instanceof ParameterizedType;
        if (sessionStoreParameterized && k.a()) {
            sessionStoreType = new h_2((ParameterizedType) sessionStoreType);
        } else if (!sessionStoreParameterized && !(sessionStoreType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        SessionStore sessionStore = (SessionStore) sessionContainer.f(new f_2.a_2(sessionStoreType, null)).invoke();
        // The session store is revalidated before the image loader and dispatcher are resolved.
        sessionStore.revalidateStore();
        c.b.a.a.n.a_2 imageLoaderContainer = a().a();
        Type imageLoaderType = new j<Picasso>() {
        }.b();
        boolean imageLoaderParameterized = imageLoaderType instanceof ParameterizedType;
        if (imageLoaderParameterized && k.a()) {
            imageLoaderType = new h_2((ParameterizedType) imageLoaderType);
        } else if (!imageLoaderParameterized && !(imageLoaderType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        Picasso.setSingletonInstance((Picasso) imageLoaderContainer.f(new f_2.a_2(imageLoaderType, null)).invoke());
        c.b.a.a.n.a_2 dispatcherContainer = a().a();
        Type dispatcherType = new j<Dispatcher>() {
        }.b();
        boolean dispatcherParameterized = dispatcherType instanceof ParameterizedType;
        if (dispatcherParameterized && k.a()) {
            dispatcherType = new h_2((ParameterizedType) dispatcherType);
        } else if (!dispatcherParameterized && !(dispatcherType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        // Final because the logout receiver below captures it.
        final Dispatcher dispatcher = (Dispatcher) dispatcherContainer.f(new f_2.a_2(dispatcherType, null)).invoke();
        // Shut down the data layer when a logout broadcast arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatcher.dispatch(new Action.Shutdown());
            }
        }, new IntentFilter(SessionStoreKt.getBART_LOGOUT_INTENT_ACTION()));
        // Scheduled last, once the session store, image loader and dispatcher are set up.
        new LocalNotificationServiceScheduler(this).scheduleLocalNotificationService();
    }

    private final class KodeinConfig extends Lambda implements Function1 {
        /**
         * Binds this application as a Context under the key named application, then imports the
         * four store provider modules.
         */
        public final void c(f_2.b_2 kodeinConfig) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kodeinConfig, "$receiver");
            Type contextType = new j<Context>() {
            }.b();
            boolean contextParameterized = contextType instanceof ParameterizedType;
            if (contextParameterized && k.a()) {
                contextType = new h_2((ParameterizedType) contextType);
            } else if (!contextParameterized && !(contextType instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }
            // Lookups of Context must build their key with the same "application" string to reach
            // this binding.
            f_2.a_2 contextKey = new f_2.a_2(contextType, "application");
            kodeinConfig.new a_2<>(contextKey, null).a(i_2.b(kodeinConfig, new ApplicationBinding()));
            f_2.b_2.d(kodeinConfig, StoreProviders.getShelfPages(), false, 2, null);
            f_2.b_2.d(kodeinConfig, StoreProviders.getSessionNetwork(), false, 2, null);
            f_2.b_2.d(kodeinConfig, StoreProviders.getBrewStore(), false, 2, null);
            f_2.b_2.d(kodeinConfig, StoreProviders.getBrewers(), false, 2, null);
        }

        KodeinConfig() {
            super(1);
        }

        @Override
        public Object invoke(Object receiver) {
            c((f_2.b_2) receiver);
            return Unit.INSTANCE;
        }

        private final class ApplicationBinding extends Lambda<BARTApplication> implements Function1<f_2, BARTApplication> {
            @Override
            public final BARTApplication invoke(f_2 $receiver) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($receiver, "$receiver");
                // Every lookup of the application binding yields this one outer instance.
                return BARTApplication.this;
            }

            ApplicationBinding() {
                super(1);
            }
        }
    }
}
