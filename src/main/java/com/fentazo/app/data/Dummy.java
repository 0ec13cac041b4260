/*
 * Fixed sample data kept in static lists filled once when the class loads: five shelf entries, no
 * kegs and one recipe. The getters hand out the same mutable list objects, so a change made by one
 * caller is seen by every other caller.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Keg;
import com.fentazo.app.network.model.Recipe;
import com.fentazo.app.network.model.ShelfRecipe;
import com.fentazo.app.network.model.ShelfRecipeState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Dummy {

    /**
     * Single shared instance; the private constructor blocks others.
     */
    public static final Dummy INSTANCE = new Dummy();
    private static final List<ShelfRecipe> BREW_PRINT_SHELF_LIST = new ArrayList<>();
    /**
     * Nothing is ever added, so this list stays empty unless a caller adds to it.
     */
    private static final List<Keg> KEG_SHELF_LIST = new ArrayList<>();
    private static final List<Recipe> BREW_PRINT_LIST = new ArrayList<>();

    static {
        // Each entry's recipe has the same id as the entry, ids 1 to 5, and the states cover
        // Normal, None, Brewed and OnOrder, the last used twice.
        BREW_PRINT_SHELF_LIST.add(new ShelfRecipe(1, new Date(0), ShelfRecipeState.Normal.getValue(), new Recipe(1, null, true, "Sample recipe 1", 1, null, null)));
        BREW_PRINT_SHELF_LIST.add(new ShelfRecipe(2, new Date(0), ShelfRecipeState.None.getValue(), new Recipe(2, null, true, "Sample recipe 2", 1, null, null)));
        BREW_PRINT_SHELF_LIST.add(new ShelfRecipe(3, new Date(0), ShelfRecipeState.Brewed.getValue(), new Recipe(3, null, true, "Sample recipe 3", 1, null, null)));
        BREW_PRINT_SHELF_LIST.add(new ShelfRecipe(4, new Date(0), ShelfRecipeState.OnOrder.getValue(), new Recipe(4, null, true, "Sample recipe 4", 1, null, null)));
        BREW_PRINT_SHELF_LIST.add(new ShelfRecipe(5, new Date(0), ShelfRecipeState.OnOrder.getValue(), new Recipe(5, null, true, "Sample recipe 5", 1, null, null)));
        BREW_PRINT_LIST.add(new Recipe(1, null, true, "Test Recipe", -1, null, null));
    }

    private Dummy() {
    }

    public final List<ShelfRecipe> getBREW_PRINT_SHELF_LIST() {
        return BREW_PRINT_SHELF_LIST;
    }

    public final List<Keg> getKEG_SHELF_LIST() {
        return KEG_SHELF_LIST;
    }

    public final List<Recipe> getBREW_PRINT_LIST() {
        return BREW_PRINT_LIST;
    }
}
