/*
 * Defines the commands that callers send to act on shelf recipes, brewers, firmware, brews and
 * kegs. Each nested subclass carries only the ids and fields that a handler needs, and the
 * subclasses with no fields act as plain signals. Reference-typed fields are checked for null in
 * the constructors, so their getters do not return null. Action has no methods, so a handler tells
 * commands apart only by their class.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.ShelfRecipeState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public abstract class Action {
    /**
     * Private, yet the nested subclasses can call it, as their implicit constructors do.
     */
    private Action() { }

    /**
     * Public entry taking a Kotlin marker; it only delegates to the private constructor.
     */
    public Action(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Takes a recipe id, while the other shelf commands take a shelf recipe id.
     */
    public static final class AddToShelf extends Action {
        private final int recipeId;

        public AddToShelf(int recipeId) {
            this.recipeId = recipeId;
        }

        public final int getRecipeId() {
            return recipeId;
        }
    }

    public static final class DeleteShelfRecipe extends Action {
        private final int shelfRecipeId;

        public DeleteShelfRecipe(int shelfRecipeId) {
            this.shelfRecipeId = shelfRecipeId;
        }

        public final int getShelfRecipeId() {
            return shelfRecipeId;
        }
    }

    public static final class UpdateShelfRecipe extends Action {
        private final int shelfRecipeId;
        private final ShelfRecipeState state;

        public UpdateShelfRecipe(int shelfRecipeId, ShelfRecipeState state) {
            // Construction fails at once when state is null, so getState never returns null.
            Intrinsics.checkNotNullParameter(state, "state");
            this.shelfRecipeId = shelfRecipeId;
            this.state = state;
        }

        public final int getShelfRecipeId() {
            return shelfRecipeId;
        }

        public final ShelfRecipeState getState() {
            return state;
        }
    }

    /**
     * Carries no data; the class alone is the command.
     */
    public static final class Shutdown extends Action {
        public Shutdown() {

        }
    }

    /**
     * This command and the two that follow carry no id, so the brewer they target is not part of
     * the action.
     */
    public static final class RefreshFirmwareStatus extends Action {
    }

    public static final class UpdateBrewerFirmware extends Action {
    }

    public static final class DeleteBrewer extends Action {
    }

    public static final class UpdateBrewerName extends Action {
        private final String name;

        public UpdateBrewerName(String s) {
            // The check reports the parameter as "name", not as s, in its error.
            Intrinsics.checkNotNullParameter(s, "name");
            name = s;
        }

        public final String getName() {
            return name;
        }
    }

    public static final class RefreshBrewer extends Action {
    }

    /**
     * Carries an int id, the same shape as SelectBrewer, but it is a separate type so a handler
     * can treat the two apart.
     */
    public static final class SetBrewer extends Action {
        private final int id;

        public SetBrewer(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }
    }

    public static final class SelectBrewer extends Action {
        private final int brewerId;

        public SelectBrewer(int brewerId) {
            this.brewerId = brewerId;
        }

        public final int getBrewerId() {
            return brewerId;
        }
    }

    public static final class RefreshBrewers extends Action {
    }

    public static final class RefreshBrewPrints extends Action {
    }

    /**
     * MoveToKegging and MoveToStorage each carry only a brew id; the target zone comes from the
     * class.
     */
    public static final class MoveToKegging extends Action {
        private final int brewId;

        public MoveToKegging(int brewId) {
            this.brewId = brewId;
        }

        public final int getBrewId() {
            return brewId;
        }
    }

    public static final class MoveToStorage extends Action {
        private final int brewId;

        public MoveToStorage(int brewId) {
            this.brewId = brewId;
        }

        public final int getBrewId() {
            return brewId;
        }
    }

    public static final class RefreshBrew extends Action {
    }

    public static final class SetBrew extends Action {
        private final int id;

        public SetBrew(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }
    }

    public static final class RefreshBrews extends Action {
    }

    public static final class UpdateBrewNote extends Action {
        private final int brewId;
        private final String note;

        public UpdateBrewNote(int brewId, String note) {
            // The note must be non-null, though an empty string passes.
            Intrinsics.checkNotNullParameter(note, "note");
            this.brewId = brewId;
            this.note = note;
        }

        public final int getBrewId() {
            return brewId;
        }

        public final String getNote() {
            return note;
        }
    }

    public static final class AddKeg extends Action {
        private final String name;
        private final Date createdAt;
        private final Date endDate;

        /**
         * All three arguments are checked for null; the constructor does not compare the two
         * dates.
         */
        public AddKeg(String name, Date createdAt, Date endDate) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(createdAt, "createdAt");
            Intrinsics.checkNotNullParameter(endDate, "endDate");
            this.name = name;
            this.createdAt = createdAt;
            this.endDate = endDate;
        }

        public final Date getCreatedAt() {
            return createdAt;
        }

        public final Date getEndDate() {
            return endDate;
        }

        public final String getName() {
            return name;
        }
    }

    public static final class UpdateKeg extends Action {
        private final int kegId;
        private final String name;
        private final Date dueDate;

        /**
         * name and dueDate must be non-null; kegId is not range-checked.
         */
        public UpdateKeg(int kegId, String name, Date dueDate) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(dueDate, "dueDate");
            this.kegId = kegId;
            this.name = name;
            this.dueDate = dueDate;
        }

        public final Date getDueDate() {
            return dueDate;
        }

        public final int getKegId() {
            return kegId;
        }

        public final String getName() {
            return name;
        }
    }

    public static final class DeleteKeg extends Action {
        private final int id;

        public DeleteKeg(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }
    }

    /**
     * A separate type from RefreshBrewPrints, so the two are handled apart.
     */
    public static final class RefreshBrewPrintList extends Action {

    }

    public static final class RefreshKegsList extends Action {

    }

    public static final class RefreshRecipes extends Action {

    }

    public static final class UpdateBrewName extends Action {
        private final int brewId;
        private final String name;

        public UpdateBrewName(int brewId, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.brewId = brewId;
            this.name = name;
        }

        public final int getBrewId() {
            return brewId;
        }

        public final String getName() {
            return name;
        }
    }

    public static final class UpdateBrewTemperature extends Action {
        private final int brewId;
        private final int zone2;

        /**
         * zone2 is stored as given, with no range check.
         */
        public UpdateBrewTemperature(int brewId, int zone2) {
            this.brewId = brewId;
            this.zone2 = zone2;
        }

        public final int getBrewId() {
            return brewId;
        }

        public final int getZone2() {
            return zone2;
        }

    }
}
