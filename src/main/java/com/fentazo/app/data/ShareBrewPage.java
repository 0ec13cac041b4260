/*
 * Builds the page model for sharing one brew. The companion combines the latest brew result and
 * recipe-list result from a SingleBrewDataStore, finds the recipe whose id matches the brew's
 * recipe id, and wraps both with a mode into a ShareBrewPage. The page stores brew, recipe, mode
 * and an optional error, and copies the recipe's image URL once at construction. heading, message
 * and shareMessage each compare mode with ShareBrewActivity's brew-started and brew-complete modes
 * to pick a string resource, and return null for any other mode.
 */
package com.fentazo.app.data;

import android.content.Context;

import com.fentazo.app.R;
import com.fentazo.app.activities.ShareBrewActivity;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.util.BrewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import rx.Observable;
import rx.functions.Func2;

import java.util.Iterator;
import java.util.List;

public final class ShareBrewPage {
    /**
     * Static holder for the observable factory; the null passed in is only the marker that selects
     * the delegating constructor.
     */
    public static final Companion Companion = new Companion(null);
    private final Brew brew;
    private final Recipe recipe;
    private final int mode;
    private final String error;
    private final String recipeImageURL;

    public static final class Companion {
        private Companion() {
        }

        public final Observable<ShareBrewPage> getBrewCompletePageObservable(final int mode, final SingleBrewDataStore dataStore) {
            // combineLatest emits nothing until both streams have produced a value, then builds a
            // new page whenever either one emits.
            Observable<ShareBrewPage> combineLatest = Observable.combineLatest(
                    DataStoreKt.unwrap(dataStore.getBrewObservable()),
                    DataStoreKt.unwrap(dataStore.getRecipesObservable()),
                    new Func2<Brew, List<Recipe>, ShareBrewPage>() {
                        @Override
                        public ShareBrewPage call(Brew brew, List<Recipe> list) {
                            // With no brew there is nothing to share, so the page carries only the
                            // error text, no recipe and mode -1.
                            if (brew == null) {
                                return new ShareBrewPage(null, null, -1, "Error loading Brew data");
                            }
                            // Look up the recipe the brew was made from
                            Recipe recipe = null;
                            // A null recipe list leaves recipe null, and the page is still built
                            // from the brew alone.
                            if (list != null) {
                                Iterator<Recipe> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    Recipe next = iterator.next();
                                    int id = next.getRecipeId();
                                    Integer recipeId = brew.getRecipeId();
                                    // The brew's recipe id is a boxed Integer that can be null;
                                    // checking it first avoids unboxing null, and a brew without
                                    // one matches no recipe. The first recipe with an equal id
                                    // wins.
                                    if (recipeId != null && id == recipeId) {
                                        recipe = next;
                                        break;
                                    }
                                }
                            }
                            // Mask 8 sets only the error bit: 8&1 and 8&2 are zero, so brew and
                            // recipe are kept, while 8&8 is non-zero, so error becomes null.
                            return new ShareBrewPage(brew, recipe, mode, null, 8, null);
                        }
                    }
            );
            return combineLatest;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public ShareBrewPage(Brew brew, Recipe recipe, int mode, String error) {
        this.brew = brew;
        this.recipe = recipe;
        this.mode = mode;
        this.error = error;
        // Computed once here, so it is null whenever no recipe matched.
        this.recipeImageURL = recipe != null ? recipe.getImageURL() : null;
    }

    // Bits of mask mark the arguments that take their default value
    public ShareBrewPage(Brew brew, Recipe recipe, int mode, String error, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Mode has no default bit and is always passed through; bits 1, 2 and 8 replace brew,
        // recipe and error with null.
        this((mask & 1) != 0 ? null : brew, (mask & 2) != 0 ? null : recipe, mode, (mask & 8) != 0 ? null : error);
    }

    public final String brewName(Context context) {
        // Either brew or recipe may be null here, as on the error page or when no recipe matched.
        return BrewUtils.getBrewName(context, this.brew, this.recipe);
    }

    public final Brew getBrew() {
        return this.brew;
    }

    public final String getError() {
        return this.error;
    }

    public final int getMode() {
        return this.mode;
    }

    public final Recipe getRecipe() {
        return this.recipe;
    }

    public final String getRecipeImageURL() {
        return this.recipeImageURL;
    }

    public final String heading(Context context) {
        int mode = this.mode;
        ShareBrewActivity.Companion companion = ShareBrewActivity.Companion;
        // Modes are compared by value against the activity's companion; a mode matching neither
        // gives a null heading.
        return mode == companion.getModeBrewStarted() ? context.getString(R.string.share_brew_heading_brew_started) : mode == companion.getModeBrewComplete() ? context.getString(R.string.share_brew_heading_brew_complete) : null;
    }

    public final String message(Context context) {
        int mode = this.mode;
        ShareBrewActivity.Companion companion = ShareBrewActivity.Companion;
        return mode == companion.getModeBrewStarted() ? context.getString(R.string.share_brew_message_brew_started) : mode == companion.getModeBrewComplete() ? context.getString(R.string.share_brew_message_brew_complete) : null;
    }

    public final String shareMessage(Context context) {
        int mode = this.mode;
        ShareBrewActivity.Companion companion = ShareBrewActivity.Companion;
        // The brew name is formatted into the chosen string, so it is only computed when the mode
        // matches.
        return mode == companion.getModeBrewStarted() ? context.getString(R.string.share_message_brew_started, brewName(context)) : mode == companion.getModeBrewComplete() ? context.getString(R.string.share_message_brew_completed, brewName(context)) : null;
    }
}
