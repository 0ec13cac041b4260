package com.fentazo.app.data;

import android.content.Context;

import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewSummary;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.network.model.ShelfRecipe;

import e.v.d.l;

import java.util.List;

import rx.c_2;

/**
 * Facade that forwards every call to a replaceable DataStoreImplementation. The api and context
 * are kept across replacements.
 */
public final class DataStore implements DataStoreInterface, Dispatcher {

    private final RestAPI api;

    private final Context context;

    private DataStoreImplementation dataStoreImplementation;

    public DataStore(RestAPI restAPI, Context context) {
        l.f((Object) restAPI, "api");
        l.f((Object) context, "context");
        this.api = restAPI;
        this.context = context;
        // Built here and rebuilt on Shutdown, so this field is never null.
        this.dataStoreImplementation = new DataStoreImplementation(this.api, this.context);
    }

    public final RestAPI getApi() {
        return this.api;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * The old implementation is shut down before its replacement is built from the same api and
     * context.
     */
    private final void resetDataStore() {
        this.dataStoreImplementation.shutdown();
        this.dataStoreImplementation = new DataStoreImplementation(this.api, this.context);
    }

    public void dispatch(Action action) {
        l.f((Object) action, "action");
        // Shutdown is handled here and never forwarded. It resets state rather than ending this
        // store, so later actions reach a fresh implementation.
        if (action instanceof Action.Shutdown) {
            resetDataStore();
        } else {
            this.dataStoreImplementation.dispatch(action);
        }
    }

    public <T extends DataStoreChild> T createChildDataStore(Class<T> cls) {
        l.f((Object) cls, "t");
        // The child belongs to the implementation current at this call; a later Shutdown swaps
        // that implementation out.
        return this.dataStoreImplementation.createChildDataStore(cls);
    }

    public c_2<APIResult<List<ShelfRecipe>>> getBrewPrintsObservable() {
        // Each getter reads the implementation current at call time. Call it again after a
        // Shutdown to reach the new one.
        return this.dataStoreImplementation.getBrewPrintsObservable();
    }

    public c_2<APIResult<List<Recipe>>> getBrewPrintListObservable() {
        return this.dataStoreImplementation.getBrewPrintListObservable();
    }

    public c_2<APIResult<List<BrewSummary>>> getBrewsObservable() {
        return this.dataStoreImplementation.getBrewsObservable();
    }

    public c_2<APIResult<BrewRecipeAndLogData>> getCurrentBrewAndRecipeObservable() {
        return this.dataStoreImplementation.getCurrentBrewAndRecipeObservable();
    }

    public c_2<APIResult<List<Keg>>> getKegsObservable() {
        return this.dataStoreImplementation.getKegsObservable();
    }

    public c_2<APIResult<List<Brewer>>> getBrewersObservable() {
        return this.dataStoreImplementation.getBrewersObservable();
    }

    public c_2<Brewer> getCurrentSelectedBrewerObservable() {
        return this.dataStoreImplementation.getCurrentSelectedBrewerObservable();
    }

    public c_2<Brew> getCurrentBrewObservable() {
        return this.dataStoreImplementation.getCurrentBrewObservable();
    }

    public void networkConnected() {
        // Network changes go only to the current implementation.
        this.dataStoreImplementation.networkConnected();
    }

    public void networkDisconnected() {
        this.dataStoreImplementation.networkDisconnected();
    }
}
