/*
 * Stands in as a default recipe click listener, accepting null, and invoke forwards to handle,
 * which does nothing.
 */
package com.fentazo.app.adapters

import com.fentazo.app.network.model.Recipe

object NoOpRecipeClickHandler : Function1<Recipe?, Unit> {

    // region Function1<Recipe?, Unit> implementation

    override fun invoke(p1: Recipe?) = handle(p1)

    fun handle(recipe: Recipe?) {}

    // endregion
}
