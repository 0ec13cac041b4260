/*
 * Turns the DataStore's brewprint-list stream of APIResult values into a stream of list-screen
 * pages. Each page holds a recipe list and an optional error message. A Value result becomes a
 * page with its list and a null message. An Error result becomes a page with an empty list and a
 * fixed message.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Recipe;

import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class BrewPrintListPage {
    /**
     * A static instance in the style of a Kotlin companion; callers use
     * BrewPrintListPage.Companion.getBrewPrintListPageObservable.
     */
    public static final Companion Companion = new Companion(null);
    private List<Recipe> recipeList;
    private String errorMessage;

    public BrewPrintListPage(List<Recipe> recipeList, String errorMessage) {
        // The list must be non-null; an empty list is allowed.
        Intrinsics.checkNotNullParameter(recipeList, "recipeList");

        this.recipeList = recipeList;
        this.errorMessage = errorMessage;
    }

    // Uses null for the error message when bit 2 of mask is set.
    public BrewPrintListPage(List recipeList, String errorMessage, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 gives a null message even when a string is passed; mask 0 keeps it.
        this(recipeList, (mask & 2) != 0 ? null : errorMessage);
    }

    public final List<Recipe> getRecipeList() {
        return recipeList;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setRecipeList(List<Recipe> recipeList) {
        // "<set-?>" is the name the null check reports for the setter's argument.
        Intrinsics.checkNotNullParameter(recipeList, "<set-?>");
        this.recipeList = recipeList;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public static final class Companion {
        public final Observable<BrewPrintListPage> getBrewPrintListPageObservable(DataStore dataStore) {
            Intrinsics.checkNotNullParameter(dataStore, "dataStore");

            Observable pageObservable = dataStore.getBrewPrintListObservable()
                    .map( new Func1<APIResult<? extends List<Recipe>>, BrewPrintListPage>() {
                // Each result becomes a page. A subclass other than Value or Error throws NoWhenBranchMatchedException inside
                // this function.
                @Override
                public BrewPrintListPage call(APIResult<? extends List<Recipe>> brewPrintListResult) {
                    BrewPrintListPage page;
                    if (brewPrintListResult instanceof APIResult.Value) {
                        // Mask 2 makes the message null. A Value that holds a null list fails the
                        // constructor's null check inside this map.
                        page = new BrewPrintListPage(((APIResult.Value<List<Recipe>>)brewPrintListResult).getValue(), null, 2, null);
                    } else {
                        if (!(brewPrintListResult instanceof APIResult.Error)) {
                            throw new NoWhenBranchMatchedException();
                        }

                        // The Error's throwable is not kept; the page shows only this fixed
                        // message.
                        page = new BrewPrintListPage(CollectionsKt.emptyList(), "Could not load BrewPrints");
                    }

                    return page;
                }
            });
            // Fails if map returned null.
            Intrinsics.checkNotNullExpressionValue(pageObservable, "dataStore.brewPrintListO\u2026          }\n            }");
            return pageObservable;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
