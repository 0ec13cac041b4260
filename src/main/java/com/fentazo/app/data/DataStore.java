/*
 * Acts as the app's data layer entry point, forwarding every query, dispatch and network event to
 * a replaceable DataStoreImplementation built from the REST API and context. A Shutdown action is
 * handled here instead of being passed on: the current implementation is shut down and a new one
 * created, so all later calls reach the new instance. Observables and child stores obtained before
 * that came from the old instance.
 */
package com.fentazo.app.data;

import android.content.Context;

import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewSummary;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.network.model.ShelfRecipe;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import rx.Observable;

public final class DataStore implements DataStoreInterface, Dispatcher {

    private final RestAPI api;

    private final Context context;

    /**
     * Not final because resetDataStore swaps it; callers should fetch observables and child stores
     * again after a Shutdown.
     */
    private DataStoreImplementation dataStoreImplementation;

    public DataStore(RestAPI restAPI, Context context) {
        Intrinsics.checkNotNullParameter(restAPI, "api");
        Intrinsics.checkNotNullParameter(context, "context");
        this.api = restAPI;
        this.context = context;
        this.dataStoreImplementation = new DataStoreImplementation(this.api, this.context);
    }

    public final RestAPI getApi() {
        return this.api;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * The old implementation is shut down before the replacement is built, so the two never serve
     * calls side by side through this field.
     */
    private final void resetDataStore() {
        this.dataStoreImplementation.shutdown();
        this.dataStoreImplementation = new DataStoreImplementation(this.api, this.context);
    }

    public void dispatch(Action action) {
        Intrinsics.checkNotNullParameter(action, "action");
        if (action instanceof Action.Shutdown) {
            resetDataStore();
        } else {
            this.dataStoreImplementation.dispatch(action);
        }
    }

    /**
     * Child stores are created by whichever implementation is current at call time.
     */
    public <T extends DataStoreChild> T createChildDataStore(Class<T> cls) {
        Intrinsics.checkNotNullParameter(cls, "t");
        return this.dataStoreImplementation.createChildDataStore(cls);
    }

    public Observable<APIResult<List<ShelfRecipe>>> getBrewPrintsObservable() {
        return this.dataStoreImplementation.getBrewPrintsObservable();
    }

    public Observable<APIResult<List<Recipe>>> getBrewPrintListObservable() {
        return this.dataStoreImplementation.getBrewPrintListObservable();
    }

    public Observable<APIResult<List<BrewSummary>>> getBrewsObservable() {
        return this.dataStoreImplementation.getBrewsObservable();
    }

    public Observable<APIResult<BrewRecipeAndLogData>> getCurrentBrewAndRecipeObservable() {
        return this.dataStoreImplementation.getCurrentBrewAndRecipeObservable();
    }

    public Observable<APIResult<List<Keg>>> getKegsObservable() {
        return this.dataStoreImplementation.getKegsObservable();
    }

    public Observable<APIResult<List<Brewer>>> getBrewersObservable() {
        return this.dataStoreImplementation.getBrewersObservable();
    }

    public Observable<Brewer> getCurrentSelectedBrewerObservable() {
        return this.dataStoreImplementation.getCurrentSelectedBrewerObservable();
    }

    public Observable<Brew> getCurrentBrewObservable() {
        return this.dataStoreImplementation.getCurrentBrewObservable();
    }

    /**
     * Connectivity changes reach only the current implementation, never one replaced by an earlier
     * Shutdown.
     */
    public void networkConnected() {
        this.dataStoreImplementation.networkConnected();
    }

    public void networkDisconnected() {
        this.dataStoreImplementation.networkDisconnected();
    }
}
