/*
 * Builds the brew status screen state as a stream by combining three DataStore streams: all
 * brewers, the current brew with its recipe and logs, and the selected brewer. The brew stream
 * first goes through scan, which keeps the last emitted result so that a missing time series or a
 * failed refresh does not wipe data already shown. Each combination becomes one BrewStatusPage,
 * either with a BrewerInfoPage per brewer or empty with an error message. distinctUntilChanged
 * then drops repeats by data class equality.
 */
package com.fentazo.app.data

import rx.Observable
import rx.functions.Func3

data class BrewStatusPage(
	val brewerInfoPages: List<BrewerInfoPage>,
	val selectedBrewerId: Int?,
	val errorMessage: String? = null
) {
	/**
	 * This is also true for both error pages, since they carry an empty list.
	 */
	val showWelcomeMode = brewerInfoPages.isEmpty()

	companion object {
		fun getBrewStatusPageObservable(dataStore: DataStore): Observable<BrewStatusPage> =
			Observable.combineLatest(
				dataStore.brewersObservable,
				dataStore.currentBrewAndRecipeObservable.scan { previousRecipeLogsResult, currentRecipeLogsResult ->
					// don't replace the timeseries data from the current brew
					// if it's not available yet
					when {
						// The accumulator is the last emitted result, so an error is passed on
						// only when no valid result comes before it.
						previousRecipeLogsResult == null || previousRecipeLogsResult is APIResult.Error -> currentRecipeLogsResult
						currentRecipeLogsResult == null -> null
						// A failed refresh keeps the last good result on screen.
						currentRecipeLogsResult is APIResult.Error -> previousRecipeLogsResult
						currentRecipeLogsResult is APIResult.Value -> {
							when {
								previousRecipeLogsResult is APIResult.Value -> {
									// For example, a previous brew 7 with series T and a current
									// brew 7 with no series emits brew 7 carrying T, while a
									// current brew 8 is emitted as it is.
									if (currentRecipeLogsResult.value.brew.brewId == previousRecipeLogsResult.value.brew.brewId
										&& currentRecipeLogsResult.value.timeSeries == null
									) {
										APIResult.Value(currentRecipeLogsResult.value.copy(timeSeries = previousRecipeLogsResult.value.timeSeries))
									} else {
										currentRecipeLogsResult
									}

								}
								else -> currentRecipeLogsResult
							}
						}
						else -> throw NoWhenBranchMatchedException()
					}
				},
				dataStore.currentSelectedBrewerObservable,
				Func3 { allBrewers, currentBrewRecipeAndLogResult, selectedBrewer ->
					when (allBrewers) {
						is APIResult.Value -> BrewStatusPage(
							allBrewers.value.map { brewer ->
								val brewRecipeAndLogs = when (currentBrewRecipeAndLogResult) {
									// Only the brewer whose id matches the brew's brewerId gets
									// brew data, and every other brewer gets null. A brew error
									// aborts the whole map and yields an empty error page, even
									// when the brewers loaded.
									null -> null
									is APIResult.Value -> if (brewer.brewerId == currentBrewRecipeAndLogResult.value.brew.brewerId) {
										currentBrewRecipeAndLogResult.value
									} else {
										null

									}
									is APIResult.Error -> return@Func3 BrewStatusPage(
										emptyList(),
										selectedBrewerId = null,
										errorMessage = "Could not load brew data"
									)
								}
								BrewerInfoPage(brewer, brewRecipeAndLogs)
							},
							selectedBrewerId = selectedBrewer?.let {
								// A selected brewer that is no longer in the list becomes null, so
								// the selection never points at a missing page.
								if (allBrewers.value.any { it.brewerId == selectedBrewer.brewerId }) selectedBrewer.brewerId
								else null
							}
						)
						is APIResult.Error -> BrewStatusPage(
							emptyList(),
							selectedBrewerId = null,
							errorMessage = "Could not load brewers"
						)
					}
				}
			)
				.distinctUntilChanged()
				.doOnNext { }
	}
}
