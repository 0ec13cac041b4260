/*
 * Builds four Kodein modules that tell a dependency container how to create the app's session,
 * HTTP, data-store and page objects. Each module wraps a stateless registrar whose register method
 * turns TypeToken subclasses into Kodein.Bind keys and attaches a provider or singleton factory to
 * each key. Factories run only when something is retrieved, and each one looks up its own
 * dependencies from the container by key. Within this file only the session/network module binds
 * DataStore, so the other three modules work only in a Kodein that also imports it, and that
 * module in turn needs a Context bound under the "application" tag, which none of these modules
 * binds. On the network path, the RestAPI singleton sits over an OkHttpClient that adds the
 * session's bearer token and retries once on 401 or 403, and the DataStore singleton pairs that
 * RestAPI with the Context.
 */
package com.fentazo.app.providers;

import android.content.Context;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinParameterizedType;
import com.github.salomonbrys.kodein.ScopesKt;
import com.github.salomonbrys.kodein.TypeToken;
import com.github.salomonbrys.kodein.TypeTokenKt;
import com.github.salomonbrys.kodein.internal.KodeinContainer;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import com.fentazo.app.data.BrewJournalPage;
import com.fentazo.app.data.BrewPrintListPage;
import com.fentazo.app.data.BrewPrintsShelfPage;
import com.fentazo.app.data.BrewStatusPage;
import com.fentazo.app.data.BrewersPage;
import com.fentazo.app.data.DataStore;
import com.fentazo.app.data.Dispatcher;
import com.fentazo.app.data.KegsShelfPage;
import com.fentazo.app.data.LocalNotificationServiceScheduler;
import com.fentazo.app.data.SessionStore;
import com.fentazo.app.data.SingleBrewDataStore;
import com.fentazo.app.data.SingleBrewerDataStore;
import com.fentazo.app.data.StartBrewDataStore;
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.auth.APIAuthenticator;
import com.fentazo.app.network.auth.StoreBasicAuth;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds the four modules as static fields filled once in the static initializer. Each getter hands
 * back that same Module object every time; a module only stores its registrar, and the registrar's
 * register method runs when a Kodein imports the module.
 */
public final class StoreProviders {
    /**
     * Non-null once class initialization finishes; no code here replaces it, so every caller of
     * getSessionNetwork sees this one Module.
     */
    private static final Kodein.Module sessionNetwork;
    private static final Kodein.Module shelfPages;
    private static final Kodein.Module brewStore;
    private static final Kodein.Module brewers;

    static {
        // Each module takes its registrar's INSTANCE as the init block. The registrars keep no
        // state beyond INSTANCE, so one shared object serves every Kodein that imports the module.
        sessionNetwork = new Kodein.Module(false, StoreProviders.SessionNetworkRegistrar.INSTANCE, 1, null);
        shelfPages = new Kodein.Module(false, StoreProviders.ShelfPageRegistrar.INSTANCE, 1, null);
        brewStore = new Kodein.Module(false, StoreProviders.BrewStoreRegistrar.INSTANCE, 1, null);
        brewers = new Kodein.Module(false, StoreProviders.BrewersRegistrar.INSTANCE, 1, null);
    }

    /**
     * Its bindings all resolve an untagged DataStore, so the Kodein importing this module must
     * also import getSessionNetwork's module, or lookups fail at retrieval time rather than at
     * import.
     */
    public static final Kodein.Module getBrewStore() {
        return brewStore;
    }

    /**
     * Its one binding resolves an untagged DataStore, so it has the same dependency on the
     * session/network module as the brew-store module.
     */
    public static final Kodein.Module getBrewers() {
        return brewers;
    }

    /**
     * The root module of this file: it binds DataStore, which every other module's providers
     * resolve, and it needs an "application"-tagged Context from whoever builds the Kodein.
     */
    public static final Kodein.Module getSessionNetwork() {
        return sessionNetwork;
    }

    /**
     * The three shelf-page providers resolve an untagged DataStore, so this module needs the
     * session/network module in the same Kodein.
     */
    public static final Kodein.Module getShelfPages() {
        return shelfPages;
    }

    /**
     * Kotlin Function1 used as a module init block: invoke receives the Kodein.Builder and
     * register adds five provider-scoped bindings, two for page observables and three for child
     * data stores.
     */
    static final class BrewStoreRegistrar extends Lambda implements Function1 {
        public static final BrewStoreRegistrar INSTANCE;

        @Override
        public Object invoke(Object builder) {
            // The argument must be an Kodein.Builder; anything else fails the cast with a
            // ClassCastException before any binding is made.
            this.register((Kodein.Builder) builder);
            // Function1 has to return an object; Unit.INSTANCE is Kotlin's value for no result,
            // and Kodein ignores it.
            return Unit.INSTANCE;
        }

        /**
         * Each of the five blocks repeats the same steps: read the generic type from a TypeToken
         * subclass, check or wrap it, build an untagged Bind key and attach a provider. Worked
         * case: BrewStatusPageType yields Observable<BrewStatusPage>, a ParameterizedType, wrapped
         * only when needPTWrapper() is true; SingleBrewerDataStoreType yields a plain Class and
         * passes through unchanged.
         */
        public final void register(Kodein.Builder builder) {
            // Resolve each type token, wrapping parameterized types when the container asks for it
            Type type = (new BrewStatusPageType()).getType();
            boolean parameterized = type instanceof ParameterizedType;
            // A ParameterizedType is wrapped in KodeinParameterizedType only while TypeTokenKt.needPTWrapper() returns true. Otherwise the
            // type from b() is used as it is.
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                // Reached only when the token's type is neither a ParameterizedType nor a Class,
                // for example an unresolved type variable. Registration then stops partway, after
                // the earlier bindings in this method have already been added to the builder.
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            // A null tag makes this the untagged binding, the form every DataStore lookup in this
            // file also uses; a tagged lookup for the same type would not match it.
            Kodein.Bind key = new Kodein.Bind(type, null);
            // Provider scope: BrewStatusPageProvider runs on every retrieval, so each lookup
            // builds a new observable instead of reusing one from an earlier lookup.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewStoreRegistrar.BrewStatusPageProvider.INSTANCE));
            type = (new SingleBrewerDataStoreType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewStoreRegistrar.SingleBrewerDataStoreProvider.INSTANCE));
            type = (new SingleBrewDataStoreType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewStoreRegistrar.SingleBrewDataStoreProvider.INSTANCE));
            type = (new StartBrewDataStoreType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewStoreRegistrar.StartBrewDataStoreProvider.INSTANCE));
            type = (new BrewJournalPageType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewStoreRegistrar.BrewJournalPageProvider.INSTANCE));
        }

        BrewStoreRegistrar() {
            super(1);
        }

        /**
         * Empty subclass whose generic superclass records Observable<BrewStatusPage>; getType
         * reads it back by reflection. A class literal could not carry the type argument, because
         * erasure drops it.
         */
        public static final class BrewStatusPageType extends TypeToken<Observable<BrewStatusPage>> {
        }

        public static final class SingleBrewerDataStoreType extends TypeToken<SingleBrewerDataStore> {
        }

        public static final class SingleBrewDataStoreType extends TypeToken<SingleBrewDataStore> {
        }

        public static final class StartBrewDataStoreType extends TypeToken<StartBrewDataStore> {
        }

        public static final class BrewJournalPageType extends TypeToken<Observable<BrewJournalPage>> {
        }

        /**
         * Factory for Observable<BrewStatusPage>: it resolves the untagged DataStore, hands it to
         * the companion's getBrewStatusPageObservable, and moves delivery of emissions to the
         * Android main thread.
         */
        static final class BrewStatusPageProvider extends Lambda<Observable<BrewStatusPage>> implements Function1<Kodein, Observable<BrewStatusPage>> {
            /**
             * Shared stateless instance passed to ScopesKt.provider; the same object answers every
             * retrieval of this key.
             */
            public static final StoreProviders.BrewStoreRegistrar.BrewStatusPageProvider INSTANCE = new BrewStatusPageProvider();

            @Override
            public final Observable<BrewStatusPage> invoke(Kodein kodein) {
                BrewStatusPage.Companion companion = BrewStatusPage.Companion;
                KodeinContainer container = kodein.getContainer();
                // DataStoreToken yields the DataStore Class, so the check below never throws and
                // never wraps. It still runs on every invocation, because the provider rebuilds
                // the key each time.
                Type type = (new StoreProviders.BrewStoreRegistrar.BrewStatusPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // observeOn(mainThread) is applied to this observable and to the three shelf-page
                // observables, but not to the journal or brewers observables. A new page provider
                // has to follow one of the two forms on purpose.
                return companion.getBrewStatusPageObservable((DataStore) container.nonNullProvider(key).invoke()).observeOn(AndroidSchedulers.mainThread());
            }

            /**
             * super(1) gives the Kotlin Lambda an arity of one, matching invoke's single Kodein
             * argument.
             */
            BrewStatusPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Builds a SingleBrewerDataStore by asking the DataStore for a child of that class.
         * Because it is bound as a provider, createChildDataStore is called again on each lookup.
         */
        static final class SingleBrewerDataStoreProvider extends Lambda<SingleBrewerDataStore> implements Function1<Kodein, SingleBrewerDataStore> {
            public static final StoreProviders.BrewStoreRegistrar.SingleBrewerDataStoreProvider INSTANCE = new SingleBrewerDataStoreProvider();

            @Override
            public final SingleBrewerDataStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.BrewStoreRegistrar.SingleBrewerDataStoreProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // The DataStore comes from the session/network module's singleton binding, so
                // every call made here goes to that same DataStore object; a missing DataStore
                // binding fails in nonNullProvider before createChildDataStore runs.
                return ((DataStore) container.nonNullProvider(key).invoke()).createChildDataStore(SingleBrewerDataStore.class);
            }

            SingleBrewerDataStoreProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Same steps as SingleBrewerDataStoreProvider, but it asks for a SingleBrewDataStore
         * child; each retrieval makes a new createChildDataStore call.
         */
        static final class SingleBrewDataStoreProvider extends Lambda<SingleBrewDataStore> implements Function1<Kodein, SingleBrewDataStore> {
            public static final StoreProviders.BrewStoreRegistrar.SingleBrewDataStoreProvider INSTANCE = new SingleBrewDataStoreProvider();

            @Override
            public final SingleBrewDataStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.BrewStoreRegistrar.SingleBrewDataStoreProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // The class literal passed in selects the child type; the cast on the result is
                // checked by the generic return of createChildDataStore, not by this code.
                return ((DataStore) container.nonNullProvider(key).invoke()).createChildDataStore(SingleBrewDataStore.class);
            }

            SingleBrewDataStoreProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Same steps as the other child-store providers, for StartBrewDataStore; provider scope
         * means each lookup gets the result of a fresh createChildDataStore call.
         */
        static final class StartBrewDataStoreProvider extends Lambda<StartBrewDataStore> implements Function1<Kodein, StartBrewDataStore> {
            public static final StoreProviders.BrewStoreRegistrar.StartBrewDataStoreProvider INSTANCE = new StartBrewDataStoreProvider();

            @Override
            public final StartBrewDataStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.BrewStoreRegistrar.StartBrewDataStoreProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                return ((DataStore) container.nonNullProvider(key).invoke()).createChildDataStore(StartBrewDataStore.class);
            }

            StartBrewDataStoreProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Factory for Observable<BrewJournalPage>, built over the untagged DataStore; as a
         * provider it creates a new observable on each lookup.
         */
        static final class BrewJournalPageProvider extends Lambda<Observable<BrewJournalPage>> implements Function1<Kodein, Observable<BrewJournalPage>> {
            public static final StoreProviders.BrewStoreRegistrar.BrewJournalPageProvider INSTANCE = new BrewJournalPageProvider();

            @Override
            public final Observable<BrewJournalPage> invoke(Kodein kodein) {
                BrewJournalPage.Companion companion = BrewJournalPage.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.BrewStoreRegistrar.BrewJournalPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // Unlike the status and shelf-page providers, this observable is returned without
                // observeOn being applied.
                return companion.getBrewJournalPageObservable((DataStore) container.nonNullProvider(key).invoke());
            }

            BrewJournalPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        static {
            // INSTANCE is assigned here, during this class's own initialization. The outer static
            // block reads INSTANCE, which first triggers this block, so the module never receives
            // a null registrar.
            BrewStoreRegistrar registrar = new BrewStoreRegistrar();
            INSTANCE = registrar;
        }
    }

    /**
     * Function1 init block for the brewers module; register adds one provider binding for
     * Observable<BrewersPage>.
     */
    static final class BrewersRegistrar extends Lambda implements Function1 {
        public static final BrewersRegistrar INSTANCE;

        @Override
        public Object invoke(Object builder) {
            // The argument must be an Kodein.Builder; any other type fails the cast with a
            // ClassCastException.
            this.register((Kodein.Builder) builder);
            return Unit.INSTANCE;
        }

        /**
         * BrewersPageType yields a ParameterizedType, so this block wraps it when needPTWrapper()
         * is true and otherwise binds the raw parameterized type.
         */
        public final void register(Kodein.Builder builder) {
            Type type = (new BrewersPageType()).getType();
            boolean parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            Kodein.Bind key = new Kodein.Bind(type, null);
            // Provider scope, so each retrieval of Observable<BrewersPage> runs
            // BrewersPageProvider and builds a new observable.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.BrewersRegistrar.BrewersPageProvider.INSTANCE));
        }

        BrewersRegistrar() {
            super(1);
        }

        public static final class BrewersPageType extends TypeToken<Observable<BrewersPage>> {
        }

        /**
         * Factory that passes the untagged DataStore to BrewersPage's companion and returns its
         * observable unchanged.
         */
        static final class BrewersPageProvider extends Lambda<Observable<BrewersPage>> implements Function1<Kodein, Observable<BrewersPage>> {
            public static final StoreProviders.BrewersRegistrar.BrewersPageProvider INSTANCE = new BrewersPageProvider();

            @Override
            public final Observable<BrewersPage> invoke(Kodein kodein) {
                BrewersPage.Companion companion = BrewersPage.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.BrewersRegistrar.BrewersPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // Returned without observeOn, matching the journal provider rather than the status and
                // shelf-page providers.
                return companion.getBrewersPageObservable((DataStore) container.nonNullProvider(key).invoke());
            }

            BrewersPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        static {
            // As with the other registrars, INSTANCE is set while this class initializes, before
            // the outer static block passes it to a Module.
            BrewersRegistrar registrar = new BrewersRegistrar();
            INSTANCE = registrar;
        }
    }

    /**
     * Function1 init block for the root module. Every binding that other modules and this module
     * depend on, including SessionStore, the HTTP client, RestAPI and DataStore, is registered
     * here.
     */
    static final class SessionNetworkRegistrar extends Lambda implements Function1 {
        public static final SessionNetworkRegistrar INSTANCE;

        @Override
        public Object invoke(Object builder) {
            // The argument must be an Kodein.Builder; any other type fails the cast with a
            // ClassCastException.
            this.register((Kodein.Builder) builder);
            return Unit.INSTANCE;
        }

        /**
         * Registers the session and network chain: SessionStore, scheduler, OkHttpClient, RestAPI,
         * DataStore, Dispatcher and Picasso. Providers look their dependencies up only when invoked,
         * through the container, rather than receiving them here.
         */
        public final void register(Kodein.Builder builder) {
            // A plain Class key, so no wrapping applies. Order of registration has no effect on
            // resolution, since no factory runs until a binding is retrieved.
            Type type = (new SessionStoreType()).getType();
            boolean parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            Kodein.Bind key = new Kodein.Bind(type, null);
            // SessionStore, the notification scheduler, RestAPI, the DataStore and the Picasso binding
            // are registered as singletons. The authenticated OkHttpClient and the Dispatcher binding
            // are providers, built anew on each lookup.
            builder.new TypeBinder<>(key, null).with(ScopesKt.singleton(builder, StoreProviders.SessionNetworkRegistrar.SessionStoreProvider.INSTANCE));
            // Singleton: the scheduler is built once from the "application" Context on first
            // retrieval, and that instance is reused afterwards.
            type = (new LocalNotificationServiceSchedulerType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.singleton(builder, StoreProviders.SessionNetworkRegistrar.LocalNotificationServiceSchedulerProvider.INSTANCE));
            // OkHttpClient is a plain Class, so this key matches the untagged OkHttpClient lookup
            // in RestApiProvider.
            type = (new OkHttpClientType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            // This OkHttpClient binding is the one RestApiProvider resolves. Changing its interceptors
            // changes every request RestAPI makes.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.SessionNetworkRegistrar.AuthenticatedHttpClientProvider.INSTANCE));
            // Singleton: the first retrieval resolves the OkHttpClient provider once and keeps
            // that client inside the cached RestAPI. Later OkHttpClient lookups each get a new
            // client that the RestAPI never uses.
            type = (new RestApiType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.singleton(builder, StoreProviders.SessionNetworkRegistrar.RestApiProvider.INSTANCE));
            // Singleton: the DataStore is built once, and every DataStore lookup in this file,
            // including the child-store, page and Dispatcher lookups, gets that one object.
            type = (new DataStoreType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            builder.new TypeBinder<>(key, null).with(ScopesKt.singleton(builder, StoreProviders.SessionNetworkRegistrar.DataStoreFromApiProvider.INSTANCE));
            // Dispatcher is a plain Class, so this key is untagged and unwrapped like the others.
            type = (new DispatcherType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            // The Dispatcher key is served by RootDataStoreProvider, which returns whatever the
            // untagged DataStore key resolves to. Provider scope re-runs that lookup each time,
            // but the lookup hits the DataStore singleton, so no second DataStore is built.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.SessionNetworkRegistrar.RootDataStoreProvider.INSTANCE));
            type = (new PicassoType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            // Singleton: one Picasso, with its own basic-auth client, is built on first retrieval
            // and reused afterwards.
            builder.new TypeBinder<>(key, null).with(ScopesKt.singleton(builder, StoreProviders.SessionNetworkRegistrar.PicassoProvider.INSTANCE));
        }

        SessionNetworkRegistrar() {
            super(1);
        }

        /**
         * Type tokens for the seven keys registered above; each yields a plain Class, so none of
         * them is wrapped.
         */
        public static final class SessionStoreType extends TypeToken<SessionStore> {
        }

        public static final class LocalNotificationServiceSchedulerType extends TypeToken<LocalNotificationServiceScheduler> {
        }

        public static final class OkHttpClientType extends TypeToken<OkHttpClient> {
        }

        public static final class RestApiType extends TypeToken<RestAPI> {
        }

        public static final class DataStoreType extends TypeToken<DataStore> {
        }

        public static final class DispatcherType extends TypeToken<Dispatcher> {
        }

        public static final class PicassoType extends TypeToken<Picasso> {
        }

        /**
         * Creates the SessionStore from the Context tagged "application". As a singleton it runs
         * once, and both HTTP interceptors share the store it returns.
         */
        static final class SessionStoreProvider extends Lambda<SessionStore> implements Function1<Kodein, SessionStore> {
            public static final StoreProviders.SessionNetworkRegistrar.SessionStoreProvider INSTANCE = new SessionStoreProvider();

            @Override
            public final SessionStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.SessionStoreProvider.ContextType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                // The "application" tag has to match the tag on the Context binding exactly; an
                // untagged Context binding does not satisfy this key, and nonNullProvider fails.
                Kodein.Bind key = new Kodein.Bind(type, "application");
                return new SessionStore((Context) container.nonNullProvider(key).invoke());
            }

            SessionStoreProvider() {
                super(1);
            }

            public static final class ContextType extends TypeToken<Context> {
            }
        }

        /**
         * Builds the notification scheduler from the "application"-tagged Context, resolved the
         * same way as in SessionStoreProvider.
         */
        static final class LocalNotificationServiceSchedulerProvider extends Lambda<LocalNotificationServiceScheduler> implements Function1<Kodein, LocalNotificationServiceScheduler> {
            public static final StoreProviders.SessionNetworkRegistrar.LocalNotificationServiceSchedulerProvider INSTANCE = new LocalNotificationServiceSchedulerProvider();

            @Override
            public final LocalNotificationServiceScheduler invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.LocalNotificationServiceSchedulerProvider.ContextType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, "application");
                return new LocalNotificationServiceScheduler((Context) container.nonNullProvider(key).invoke());
            }

            LocalNotificationServiceSchedulerProvider() {
                super(1);
            }

            public static final class ContextType extends TypeToken<Context> {
            }
        }

        /**
         * Builds a new OkHttpClient each time it runs, with the builder's own default connection
         * pool and dispatcher, and ties both interceptors to the SessionStore singleton.
         */
        static final class AuthenticatedHttpClientProvider extends Lambda<OkHttpClient> implements Function1<Kodein, OkHttpClient> {
            public static final StoreProviders.SessionNetworkRegistrar.AuthenticatedHttpClientProvider INSTANCE = new AuthenticatedHttpClientProvider();

            @Override
            public final OkHttpClient invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.AuthenticatedHttpClientProvider.SessionStoreType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // Resolved once per client; the interceptors keep this reference for the client's
                // lifetime instead of looking the store up on each request.
                SessionStore store = (SessionStore) container.nonNullProvider(key).invoke();
                // Both interceptors get the one SessionStore instance resolved above, so the token
                // they attach and the session they revalidate come from the same store.
                // AuthTokenInterceptor goes in as a network interceptor and AuthRevalidateInterceptor
                // as an application interceptor.
                return (new OkHttpClient.Builder()).addNetworkInterceptor(new StoreProviders.SessionNetworkRegistrar.AuthenticatedHttpClientProvider.AuthTokenInterceptor(store)).addInterceptor(new StoreProviders.SessionNetworkRegistrar.AuthenticatedHttpClientProvider.AuthRevalidateInterceptor(store)).build();
            }

            AuthenticatedHttpClientProvider() {
                super(1);
            }

            // Retries the request once after revalidating the session when it was rejected as unauthorized
            public static final class AuthRevalidateInterceptor implements Interceptor {
                /**
                 * Shared with AuthTokenInterceptor on the same client, so revalidation and token
                 * reads both go through this one store.
                 */
                private final SessionStore store;

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Passes the request down the chain, where AuthTokenInterceptor runs as a
                    // network interceptor, so the first attempt already carries the current token.
                    Response response = chain.proceed(chain.request());
                    int code = response.code();
                    // Only 401 and 403 trigger revalidation. For example, a 404 or 500 response is
                    // returned untouched, and a 200 passes straight through.
                    if (code == 401 || code == 403) {
                        try {
                            // Blocks the OkHttp calling thread until revalidate() emits.
                            // toBlocking().value() rethrows a failure, which lands in the catch,
                            // and the first response is returned.
                            this.store.revalidate().toBlocking().value();
                            // The first response has to be closed before proceeding again, or its
                            // body and connection stay held.
                            response.close();
                            // An application interceptor may call proceed a second time. The retry
                            // passes through AuthTokenInterceptor again, so it carries whatever
                            // getAuthToken returns after revalidation. A second 401 or 403 is
                            // returned as it is, with no further retry.
                            response = chain.proceed(chain.request());
                        } catch (Exception ignored) {
                        }
                    }

                    return response;
                }

                public AuthRevalidateInterceptor(SessionStore store) {
                    this.store = store;
                }
            }

            // Adds the session's bearer token to each request when one is available
            public static final class AuthTokenInterceptor implements Interceptor {
                /**
                 * Read on every request through intercept; the interceptor caches nothing of its
                 * own.
                 */
                private final SessionStore store;

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    // Fetched per request rather than at construction, so a token replaced by
                    // revalidation is used on the next request, and on the retried one.
                    APIAuthenticator.Token tk = this.store.getAuthToken();
                    // header() replaces any Authorization header already on the request. Example:
                    // a token whose getToken() returns "abc" yields "Authorization: Bearer abc";
                    // with a null token the request goes out unchanged.
                    return chain.proceed(tk != null ? request.newBuilder().header("Authorization", "Bearer " + tk.getToken()).build() : request);
                }

                public AuthTokenInterceptor(SessionStore store) {
                    this.store = store;
                }
            }

            public static final class SessionStoreType extends TypeToken<SessionStore> {
            }
        }

        /**
         * Creates RestAPI through its companion's create method over the OkHttpClient binding;
         * registered as a singleton, so this runs once per Kodein.
         */
        static final class RestApiProvider extends Lambda<RestAPI> implements Function1<Kodein, RestAPI> {
            public static final StoreProviders.SessionNetworkRegistrar.RestApiProvider INSTANCE = new RestApiProvider();

            @Override
            public final RestAPI invoke(Kodein kodein) {
                RestAPI.Companion companion = RestAPI.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.RestApiProvider.OkHttpClientType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // RestAPI is created over the authenticated OkHttpClient binding, so its calls carry the
                // session token and get the single 401/403 retry.
                return companion.create((OkHttpClient) container.nonNullProvider(key).invoke());
            }

            RestApiProvider() {
                super(1);
            }

            public static final class OkHttpClientType extends TypeToken<OkHttpClient> {
            }
        }

        /**
         * Builds the root DataStore from the RestAPI singleton and the "application"-tagged
         * Context; registered as a singleton, so the chain below is built once.
         */
        static final class DataStoreFromApiProvider extends Lambda<DataStore> implements Function1<Kodein, DataStore> {
            public static final StoreProviders.SessionNetworkRegistrar.DataStoreFromApiProvider INSTANCE = new DataStoreFromApiProvider();

            @Override
            public final DataStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.DataStoreFromApiProvider.RestApiType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // Resolving RestAPI pulls in the OkHttpClient, which pulls in SessionStore, which
                // pulls in the "application" Context. Building a DataStore therefore builds that
                // whole chain first, and any missing link fails here.
                RestAPI api = (RestAPI) container.nonNullProvider(key).invoke();
                // The container is fetched again from kodein before the second lookup. The
                // Context half of the DataStore comes from the "application" tag, not the untagged
                // key.
                container = kodein.getContainer();
                type = (new StoreProviders.SessionNetworkRegistrar.DataStoreFromApiProvider.ContextType()).getType();
                parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                key = new Kodein.Bind(type, "application");
                // The DataStore holds the cached RestAPI and the application Context. Every page,
                // child store and Dispatcher lookup in this file reaches this object.
                return new DataStore(api, (Context) container.nonNullProvider(key).invoke());
            }

            DataStoreFromApiProvider() {
                super(1);
            }

            public static final class RestApiType extends TypeToken<RestAPI> {
            }

            public static final class ContextType extends TypeToken<Context> {
            }
        }

        /**
         * Serves the Dispatcher key by re-resolving the untagged DataStore key, so it adds no
         * construction of its own.
         */
        static final class RootDataStoreProvider extends Lambda<DataStore> implements Function1<Kodein, DataStore> {
            public static final StoreProviders.SessionNetworkRegistrar.RootDataStoreProvider INSTANCE = new RootDataStoreProvider();

            @Override
            public final DataStore invoke(Kodein kodein) {
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.RootDataStoreProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // The cast follows from the DataStore key; the value returned is the DataStore
                // singleton bound above.
                return (DataStore) container.nonNullProvider(key).invoke();
            }

            RootDataStoreProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Builds the Picasso singleton from the "application" Context, with a downloader whose
         * client authenticates only through StoreBasicAuth.
         */
        static final class PicassoProvider extends Lambda<Picasso> implements Function1<Kodein, Picasso> {
            public static final StoreProviders.SessionNetworkRegistrar.PicassoProvider INSTANCE = new PicassoProvider();

            @Override
            public final Picasso invoke(Kodein kodein) {
                // This client is built from a fresh builder with StoreBasicAuth as authenticator. It
                // does not resolve the OkHttpClient binding registered by AuthenticatedHttpClientProvider
                // and is never given AuthTokenInterceptor or AuthRevalidateInterceptor, so session
                // tokens and revalidation play no part in its requests.
                OkHttpClient client = (new OkHttpClient.Builder()).authenticator(new StoreBasicAuth()).build();
                // The Context is resolved after the client is built, so a missing Context binding
                // fails here with that client already created and then dropped.
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.SessionNetworkRegistrar.PicassoProvider.ContextType()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, "application");
                // The Context comes from the "application" tag, as in the other Context lookups.
                // The client built above is handed in wrapped in OkHttp3Downloader.
                return (new Picasso.Builder((Context) container.nonNullProvider(key).invoke())).downloader(new OkHttp3Downloader(client)).build();
            }

            PicassoProvider() {
                super(1);
            }

            public static final class ContextType extends TypeToken<Context> {
            }
        }

        static {
            SessionNetworkRegistrar registrar = new SessionNetworkRegistrar();
            INSTANCE = registrar;
        }
    }

    /**
     * Function1 init block for the shelf-page module; register adds three provider bindings, one
     * for each shelf-page observable.
     */
    static final class ShelfPageRegistrar extends Lambda implements Function1 {
        public static final ShelfPageRegistrar INSTANCE;

        @Override
        public Object invoke(Object builder) {
            // The argument must be an Kodein.Builder; any other type fails the cast with a
            // ClassCastException.
            this.register((Kodein.Builder) builder);
            return Unit.INSTANCE;
        }

        /**
         * Same three steps per key as the other registrars; every token here yields a
         * ParameterizedType, so each key is wrapped whenever needPTWrapper() is true.
         */
        public final void register(Kodein.Builder builder) {
            Type type = (new BrewPrintsShelfPageType()).getType();
            boolean parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            Kodein.Bind key = new Kodein.Bind(type, null);
            // Provider scope: each lookup of Observable<BrewPrintsShelfPage> builds a new
            // observable.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.ShelfPageRegistrar.BrewPrintsShelfPageProvider.INSTANCE));
            type = (new BrewPrintListPageType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            // Provider scope, so BrewPrintListPageProvider runs again on every retrieval of this
            // key.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.ShelfPageRegistrar.BrewPrintListPageProvider.INSTANCE));
            type = (new KegsShelfPageType()).getType();
            parameterized = type instanceof ParameterizedType;
            if (parameterized && TypeTokenKt.needPTWrapper()) {
                type = new KodeinParameterizedType((ParameterizedType) type);
            } else if (!parameterized && !(type instanceof Class)) {
                throw new RuntimeException("Invalid TypeToken; must specify type parameters");
            }

            key = new Kodein.Bind(type, null);
            // Provider scope for the kegs shelf page, matching the other two shelf bindings.
            builder.new TypeBinder<>(key, null).with(ScopesKt.provider(builder, StoreProviders.ShelfPageRegistrar.KegsShelfPageProvider.INSTANCE));
        }

        ShelfPageRegistrar() {
            super(1);
        }

        public static final class BrewPrintsShelfPageType extends TypeToken<Observable<BrewPrintsShelfPage>> {
        }

        public static final class BrewPrintListPageType extends TypeToken<Observable<BrewPrintListPage>> {
        }

        public static final class KegsShelfPageType extends TypeToken<Observable<KegsShelfPage>> {
        }

        /**
         * Passes the untagged DataStore to BrewPrintsShelfPage's companion and delivers its
         * emissions on the Android main thread.
         */
        static final class BrewPrintsShelfPageProvider extends Lambda<Observable<BrewPrintsShelfPage>> implements Function1<Kodein, Observable<BrewPrintsShelfPage>> {
            public static final StoreProviders.ShelfPageRegistrar.BrewPrintsShelfPageProvider INSTANCE = new BrewPrintsShelfPageProvider();

            @Override
            public final Observable<BrewPrintsShelfPage> invoke(Kodein kodein) {
                BrewPrintsShelfPage.Companion companion = BrewPrintsShelfPage.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.ShelfPageRegistrar.BrewPrintsShelfPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // observeOn(mainThread) is applied here, as in the other shelf pages and the
                // status page.
                return companion.getBrewPrintsShelfPageObservable((DataStore) container.nonNullProvider(key).invoke()).observeOn(AndroidSchedulers.mainThread());
            }

            BrewPrintsShelfPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Factory for Observable<BrewPrintListPage>; it resolves the DataStore singleton and
         * builds the page observable from it.
         */
        static final class BrewPrintListPageProvider extends Lambda<Observable<BrewPrintListPage>> implements Function1<Kodein, Observable<BrewPrintListPage>> {
            public static final StoreProviders.ShelfPageRegistrar.BrewPrintListPageProvider INSTANCE = new BrewPrintListPageProvider();

            @Override
            public final Observable<BrewPrintListPage> invoke(Kodein kodein) {
                BrewPrintListPage.Companion companion = BrewPrintListPage.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.ShelfPageRegistrar.BrewPrintListPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // observeOn(mainThread) applies here as well, so subscribers to this observable
                // receive items on the Android main thread, like the other shelf pages.
                return companion.getBrewPrintListPageObservable((DataStore) container.nonNullProvider(key).invoke()).observeOn(AndroidSchedulers.mainThread());
            }

            BrewPrintListPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        /**
         * Factory for Observable<KegsShelfPage>, built over the DataStore singleton.
         */
        static final class KegsShelfPageProvider extends Lambda<Observable<KegsShelfPage>> implements Function1<Kodein, Observable<KegsShelfPage>> {
            public static final StoreProviders.ShelfPageRegistrar.KegsShelfPageProvider INSTANCE = new KegsShelfPageProvider();

            @Override
            public final Observable<KegsShelfPage> invoke(Kodein kodein) {
                KegsShelfPage.Companion companion = KegsShelfPage.Companion;
                KodeinContainer container = kodein.getContainer();
                Type type = (new StoreProviders.ShelfPageRegistrar.KegsShelfPageProvider.DataStoreToken()).getType();
                boolean parameterized = type instanceof ParameterizedType;
                if (parameterized && TypeTokenKt.needPTWrapper()) {
                    type = new KodeinParameterizedType((ParameterizedType) type);
                } else if (!parameterized && !(type instanceof Class)) {
                    throw new RuntimeException("Invalid TypeToken; must specify type parameters");
                }

                Kodein.Bind key = new Kodein.Bind(type, null);
                // The main-thread observeOn matches the other shelf pages, so subscribers receive
                // items on the main thread.
                return companion.getKegsShelfPageObservable((DataStore) container.nonNullProvider(key).invoke()).observeOn(AndroidSchedulers.mainThread());
            }

            KegsShelfPageProvider() {
                super(1);
            }

            public static final class DataStoreToken extends TypeToken<DataStore> {
            }
        }

        static {
            // INSTANCE is set while this class initializes; the outer static block's read of it
            // triggers this block first.
            ShelfPageRegistrar registrar = new ShelfPageRegistrar();
            INSTANCE = registrar;
        }
    }
}
