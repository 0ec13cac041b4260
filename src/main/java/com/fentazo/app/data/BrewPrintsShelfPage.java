/*
 * Turns the DataStore's brewprints stream of shelf recipe results into shelf pages. Each page
 * holds a pair of lists split by recipe state, plus an optional error message. A Value result is
 * split in one pass: recipes whose state is not OnOrder go first and recipes on order go second,
 * each keeping input order. An Error result becomes a pair of empty lists with a fixed message.
 * The fields are mutable and may be null, as after the no-argument constructor.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.ShelfRecipe;
import com.fentazo.app.network.model.ShelfRecipeState;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class BrewPrintsShelfPage {
    public static final Companion Companion = new Companion(null);
    /**
     * The first list holds recipes not on order and the second holds those on order.
     */
    private Pair<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList;
    private String errorMessage;

    public final Pair<List<ShelfRecipe>, List<ShelfRecipe>> getSortedRecipeList() {
        // The raw cast widens the wildcard types for callers; it is unchecked.
        return (Pair<List<ShelfRecipe>, List<ShelfRecipe>>) (Pair) this.sortedRecipeList;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setSortedRecipeList(Pair<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList) {
        this.sortedRecipeList = sortedRecipeList;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public BrewPrintsShelfPage(Pair<? extends List<ShelfRecipe>, ? extends List<ShelfRecipe>> sortedRecipeList, String errorMessage) {
        this.sortedRecipeList = sortedRecipeList;
        this.errorMessage = errorMessage;
    }

    // Uses null for each argument whose bit is set in mask.
    public BrewPrintsShelfPage(Pair sortedRecipeList, String errorMessage, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 gives both fields null, while mask 2 keeps the pair and nulls only
        // the message.
        this((mask & 1) != 0 ? null : sortedRecipeList, (mask & 2) != 0 ? null : errorMessage);
    }

    /**
     * Leaves both fields null, so getSortedRecipeList and getErrorMessage can return null.
     */
    public BrewPrintsShelfPage() {

    }

    public static final class Companion {
        public final Observable<BrewPrintsShelfPage> getBrewPrintsShelfPageObservable(DataStore dataStore) {
            Intrinsics.checkNotNullParameter(dataStore, "dataStore");

            Observable pageObservable = dataStore.getBrewPrintsObservable().map(
                    new Func1<APIResult<? extends List<ShelfRecipe>>, BrewPrintsShelfPage>() {
                @Override
                public BrewPrintsShelfPage call(APIResult<? extends List<ShelfRecipe>> shelfResult) {
                    BrewPrintsShelfPage page;
                    if (shelfResult instanceof APIResult.Value) {

                        Pair sortedRecipeList;
                        List<ShelfRecipe> filteredList1 = new ArrayList<>();
                        List<ShelfRecipe> filteredList = new ArrayList<>();

                        // A Value that holds a null list makes this loop throw a
                        // NullPointerException.
                        for (Object element : ((APIResult.Value<List<ShelfRecipe>>) shelfResult).getValue()) {
                            // areEqual is a null-safe equals against the OnOrder value, so a
                            // recipe with a null state goes to the first list. Example: states
                            // [OnOrder, X, OnOrder] give a first list [X] and a second list of the
                            // two OnOrder recipes.
                            if (!Intrinsics.areEqual(((ShelfRecipe)element).getState(), ShelfRecipeState.OnOrder.getValue()))
                                filteredList1.add((ShelfRecipe) element);
                            else
                                filteredList.add((ShelfRecipe) element);
                        }

                        sortedRecipeList = new Pair(
                                filteredList1,
                                filteredList
                        );

                        // Mask 2 makes the message null on success.
                        page = new BrewPrintsShelfPage(sortedRecipeList, null, 2, null);
                    } else {
                        if (!(shelfResult instanceof APIResult.Error))
                            throw new NoWhenBranchMatchedException();

                        // Any throwable in the Error is not kept; both lists are empty and the
                        // message is the same one the list page uses.
                        page = new BrewPrintsShelfPage(new Pair(CollectionsKt.emptyList(), CollectionsKt.emptyList()),"Could not load BrewPrints");
                    }

                    return page;
                }
            });
            // Fails if map returned null.
            Intrinsics.checkNotNullExpressionValue(pageObservable, "dataStore.brewPrintsObse\u2026 }\n\n                    }");
            return pageObservable;
        }

        private Companion() {}
        public Companion(DefaultConstructorMarker $constructor_marker){
            this();
        }
    }
}
