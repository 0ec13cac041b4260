package com.fentazo.app.data;

import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewSummary;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.network.model.ShelfRecipe;

import java.util.List;

import rx.c_2;

/**
 * Read side of the data store. Lists and loads arrive wrapped in APIResult, while the current brew
 * and selected brewer arrive unwrapped. createChildDataStore returns the requested class.
 */
public interface DataStoreInterface {
    <T extends DataStoreChild> T createChildDataStore(Class<T> cls);

    c_2<APIResult<List<Recipe>>> getBrewPrintListObservable();

    c_2<APIResult<List<ShelfRecipe>>> getBrewPrintsObservable();

    c_2<APIResult<List<Brewer>>> getBrewersObservable();

    c_2<APIResult<List<BrewSummary>>> getBrewsObservable();

    c_2<APIResult<BrewRecipeAndLogData>> getCurrentBrewAndRecipeObservable();

    c_2<Brew> getCurrentBrewObservable();

    c_2<Brewer> getCurrentSelectedBrewerObservable();

    c_2<APIResult<List<Keg>>> getKegsObservable();
}
