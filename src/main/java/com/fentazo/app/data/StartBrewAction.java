/*
 * Immutable action objects for the steps of starting a brew, each a nested subclass that carries
 * only the ids or values its step needs and offers them through getters. They hold no behaviour,
 * so code receiving one tells them apart by type.
 */
package com.fentazo.app.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class StartBrewAction {
    private StartBrewAction() {
    }

    /**
     * Nested subclasses reach the private constructor through this one, passing null for the
     * unused marker.
     */
    public StartBrewAction(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Carries only the brewer id, with no recipe.
     */
    public static final class CreateLager extends StartBrewAction {
        private final int brewerId;

        public CreateLager(int brewerId) {
            super(null);
            this.brewerId = brewerId;
        }

        public final int getBrewerId() {
            return this.brewerId;
        }
    }

    /**
     * Carries only the brewer id, with no recipe.
     */
    public static final class CreateAle extends StartBrewAction {
        private final int brewerId;

        public CreateAle(int brewerId) {
            super(null);
            this.brewerId = brewerId;
        }

        public final int getBrewerId() {
            return this.brewerId;
        }
    }

    /**
     * Carries only the recipe id, with no brewer.
     */
    public static final class SelectRecipe extends StartBrewAction {
        private final int recipeId;

        public SelectRecipe(int recipeId) {
            super(null);
            this.recipeId = recipeId;
        }

        public final int getRecipeId() {
            return this.recipeId;
        }
    }

    /**
     * Bundles brewer, recipe and four zone values; all are stored exactly as given, with no range
     * or sign check.
     */
    public static final class CreateBrew extends StartBrewAction {
        private final int brewerId;
        private final int recipeId;
        private final int zone1;
        private final int zone2;
        private final int zone3;
        private final int zone4;

        public CreateBrew(int brewerId, int recipeId, int zone1, int zone2, int zone3, int zone4) {
            super(null);
            this.brewerId = brewerId;
            this.recipeId = recipeId;
            this.zone1 = zone1;
            this.zone2 = zone2;
            this.zone3 = zone3;
            this.zone4 = zone4;
        }

        public final int getBrewerId() {
            return this.brewerId;
        }

        public final int getRecipeId() {
            return this.recipeId;
        }

        public final int getZone1() {
            return this.zone1;
        }

        public final int getZone2() {
            return this.zone2;
        }

        public final int getZone3() {
            return this.zone3;
        }

        public final int getZone4() {
            return this.zone4;
        }
    }

    /**
     * Carries only the id of an existing brew.
     */
    public static final class SelectBrew extends StartBrewAction {
        private final int brewId;

        public SelectBrew(int brewId) {
            super(null);
            this.brewId = brewId;
        }

        public final int getBrewId() {
            return this.brewId;
        }
    }

}
