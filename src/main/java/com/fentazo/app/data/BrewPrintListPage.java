package com.fentazo.app.data;

import com.fentazo.app.network.model.Recipe;

import e.r.i_2;
import e.j;
import e.v.d.g_2;
import e.v.d.l;

import java.util.List;

import rx.c_2;
import rx.l.f_2;

/**
 * Holds either the loaded recipes with a null error message, or an empty list with a message when
 * loading failed.
 */
public final class BrewPrintListPage {
    public static final Companion Companion = new Companion(null);
    private List<Recipe> recipeList;
    private String errorMessage;

    public BrewPrintListPage(List<Recipe> recipeList, String errorMessage) {
        l.f(recipeList, "recipeList");

        this.recipeList = recipeList;
        this.errorMessage = errorMessage;
    }

    // Uses null for the error message when bit 2 of mask is set.
    public BrewPrintListPage(List recipeList, String errorMessage, int mask, g_2 marker) {
        this(recipeList, (mask & 2) != 0 ? null : errorMessage);
    }

    public final List<Recipe> getRecipeList() {
        return recipeList;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setRecipeList(List<Recipe> recipeList) {
        l.f(recipeList, "<set-?>");
        this.recipeList = recipeList;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public static final class Companion {
        public final c_2<BrewPrintListPage> getBrewPrintListPageObservable(DataStore dataStore) {
            l.f(dataStore, "dataStore");

            c_2 c_ = dataStore.getBrewPrintListObservable()
                    .Q( new f_2<APIResult<? extends List<Recipe>>, BrewPrintListPage>() {
                // Each result becomes a page. A subclass other than Value or Error throws j inside
                // this function.
                @Override
                public BrewPrintListPage call(APIResult<? extends List<Recipe>> brewPrintListResult) {
                    BrewPrintListPage page;
                    if (brewPrintListResult instanceof APIResult.Value) {
                        // Mask 2 forces the error message to null for a successful load.
                        page = new BrewPrintListPage(((APIResult.Value<List<Recipe>>)brewPrintListResult).getValue(), null, 2, null);
                    } else {
                        if (!(brewPrintListResult instanceof APIResult.Error)) {
                            throw new j();
                        }

                        // The throwable is dropped, and the page gets only an empty list and a
                        // fixed message.
                        page = new BrewPrintListPage(i_2.f(), "Could not load BrewPrints");
                    }

                    return page;
                }
            });
            l.e(c_, "dataStore.brewPrintListO\u2026          }\n            }");
            return c_;
        }

        private Companion() {
        }

        public Companion(g_2 $constructor_marker) {
            this();
        }
    }
}
