/*
 * Read side of the data store: a factory for child stores plus one observable per data set. Most
 * streams wrap values in APIResult so load failures arrive as Error items, while the current brew
 * and selected brewer streams emit plain values.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewSummary;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.Keg;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.network.model.ShelfRecipe;

import java.util.List;

import rx.Observable;

public interface DataStoreInterface {
    <T extends DataStoreChild> T createChildDataStore(Class<T> cls);

    Observable<APIResult<List<Recipe>>> getBrewPrintListObservable();

    Observable<APIResult<List<ShelfRecipe>>> getBrewPrintsObservable();

    Observable<APIResult<List<Brewer>>> getBrewersObservable();

    Observable<APIResult<List<BrewSummary>>> getBrewsObservable();

    Observable<APIResult<BrewRecipeAndLogData>> getCurrentBrewAndRecipeObservable();

    Observable<Brew> getCurrentBrewObservable();

    Observable<Brewer> getCurrentSelectedBrewerObservable();

    Observable<APIResult<List<Keg>>> getKegsObservable();
}
