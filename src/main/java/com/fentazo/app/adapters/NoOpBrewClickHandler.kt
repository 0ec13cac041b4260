/*
 * Stands in as a default brew click listener by forwarding invoke to handle, which does nothing.
 */
package com.fentazo.app.adapters

import com.fentazo.app.network.model.BrewSummary

object NoOpBrewClickHandler : Function1<BrewSummary, Unit> {

    // region Function1<BrewSummary, Unit> implementation

    override fun invoke(p1: BrewSummary) = handle(p1)

    fun handle(brew: BrewSummary) {}

    // endregion
}
