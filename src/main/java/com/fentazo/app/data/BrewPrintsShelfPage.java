package com.fentazo.app.data;

import com.fentazo.app.network.model.ShelfRecipe;
import com.fentazo.app.network.model.ShelfRecipeState;

import e.j;
import e.k;
import e.r.i_2;
import e.v.d.g_2;
import e.v.d.l;

import java.util.ArrayList;
import java.util.List;

import rx.c_2;
import rx.l.f_2;

/**
 * sortedRecipeList is a pair: first the recipes not on order, then those on order. It is null
 * after the no-arg constructor or when mask bit 1 is set.
 */
public final class BrewPrintsShelfPage {
    public static final Companion Companion = new Companion(null);
    private k<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList;
    private String errorMessage;

    public final k<List<ShelfRecipe>, List<ShelfRecipe>> getSortedRecipeList() {
        // This unchecked cast only narrows the wildcards, and no element types are checked at run
        // time.
        return (k<List<ShelfRecipe>, List<ShelfRecipe>>) (k) this.sortedRecipeList;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setSortedRecipeList(k<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList) {
        this.sortedRecipeList = sortedRecipeList;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public BrewPrintsShelfPage(k<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList, String errorMessage) {
        this.sortedRecipeList = sortedRecipeList;
        this.errorMessage = errorMessage;
    }

    // Uses null for each argument whose bit is set in mask.
    public BrewPrintsShelfPage(k sortedRecipeList, String errorMessage, int mask, g_2 marker) {
        this((mask & 1) != 0 ? null : sortedRecipeList, (mask & 2) != 0 ? null : errorMessage);
    }

    public BrewPrintsShelfPage() {

    }

    public static final class Companion {
        public final c_2<BrewPrintsShelfPage> getBrewPrintsShelfPageObservable(DataStore dataStore) {
            l.f(dataStore, "dataStore");

            c_2 c_ = dataStore.getBrewPrintsObservable().Q(
                    new f_2<APIResult<? extends List<ShelfRecipe>>, BrewPrintsShelfPage>() {
                @Override
                public BrewPrintsShelfPage call(APIResult<? extends List<ShelfRecipe>> shelfResult) {
                    BrewPrintsShelfPage page;
                    if (shelfResult instanceof APIResult.Value) {

                        k k;
                        // filteredList1 gets the recipes whose state differs from OnOrder's value
                        // and filteredList gets the rest, each in input order. For example, states
                        // A, OnOrder, B give ([A, B], [OnOrder]).
                        List<ShelfRecipe> filteredList1 = new ArrayList<>();
                        List<ShelfRecipe> filteredList = new ArrayList<>();

                        for (Object element : ((APIResult.Value<List<ShelfRecipe>>) shelfResult).getValue()) {
                            if (!l.b(((ShelfRecipe)element).getState(), ShelfRecipeState.OnOrder.getValue()))
                                filteredList1.add((ShelfRecipe) element);
                            else
                                filteredList.add((ShelfRecipe) element);
                        }

                        k = new k(
                                filteredList1,
                                filteredList
                        );

                        // Mask 2 leaves the error message null on success.
                        page = new BrewPrintsShelfPage(k, null, 2, null);
                    } else {
                        if (!(shelfResult instanceof APIResult.Error))
                            throw new j();

                        // Pages from this observable always have a non-null pair, and on failure
                        // both halves are empty.
                        page = new BrewPrintsShelfPage(new k(i_2.f(), i_2.f()),"Could not load BrewPrints");
                    }

                    return page;
                }
            });
            l.e(c_, "dataStore.brewPrintsObse\u2026 }\n\n                    }");
            return c_;
        }

        private Companion() {}
        public Companion(g_2 $constructor_marker){
            this();
        }
    }
}
