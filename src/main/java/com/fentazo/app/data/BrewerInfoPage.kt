/*
 * Turns one brewer and its optional current brew data into display values, all computed once at
 * construction. statusForTimeSeries picks the status to show. currentBrew is the brew copied with
 * that status, and the temperatures, zone, flags and status text are read from it. Without brew
 * data, most values fall back to null, 0.0, an empty string or an empty list. Context is needed
 * only by the two name methods, which resolve strings from resources.
 */
package com.fentazo.app.data

import android.content.Context
import com.fentazo.app.R
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.util.DateUtils
import com.fentazo.app.util.Period
import com.fentazo.app.network.model.BrewTimeSeries
import com.fentazo.app.network.model.BrewZone
import com.fentazo.app.network.model.Brewer
import com.fentazo.app.network.model.BrewerFlag
import com.fentazo.app.network.model.BrewerStatus
import com.fentazo.app.network.model.TimeSeriesLog
import java.util.Date

data class BrewerInfoPage(val brewer: Brewer, private val brewRecipeAndLog: BrewRecipeAndLogData?) {
	val brewerId: Int = brewer.brewerId
	/**
	 * This is null when there is no time series, even if the brew has its own status. It reads
	 * only the constructor parameter, so it can be declared before the other properties.
	 */
	val status = statusForTimeSeries(brewRecipeAndLog?.timeSeries)
	val isBrewing: Boolean = brewer.status == BrewerStatus.Brew
	val brewId: Int? = brewer.currentBrewId
	/**
	 * Because the status is replaced, a brew without a time series carries no status, and
	 * tempAmbient below falls back to 0.0.
	 */
	val currentBrew = brewRecipeAndLog?.brew?.copy(status = status)
	/**
	 * Gives the elapsed time from the brew's creation to now, and it is fixed when the page is
	 * built.
	 */
	val brewTime: String = if (currentBrew != null) {
		DateUtils.formatDateTimeSince(Date(), currentBrew.dateCreated, false, 2, Period.DAY, Period.HOUR)
	} else {
		""
	}
	val tempNow: Double? = status?.tempBrew
	val tempAmbient: Double = currentBrew?.status?.tempAmbient ?: 0.0
	/**
	 * No zone and BrewZone.None give 0.0, while a zone whose profile is missing gives null. For
	 * example, Ferment reads profile.zone2.
	 */
	val tempTarget: Double? = when (currentBrew?.currentZone) {
		null -> 0.0
		BrewZone.Propagate -> currentBrew.profile?.zone1
		BrewZone.Ferment -> currentBrew.profile?.zone2
		BrewZone.Kegging -> currentBrew.profile?.zone3
		BrewZone.Storage -> currentBrew.profile?.zone4
		BrewZone.None -> 0.0
	}
	val zone: BrewZone? = currentBrew?.currentZone
	val dryHop: Boolean? = currentBrew?.dryHop
	val dryHopAck: Boolean? = currentBrew?.dryHopAck
	val eofDetected: Boolean? = currentBrew?.eofDetected
	val hopStatus: String? = currentBrew?.hop_status
	/**
	 * With status Brew and no brew data, zone is null, so the text falls to brewing.
	 */
	val brewerStatusStringResId: Int = when (brewer.status) {
		BrewerStatus.Brew -> when (zone) {
			// Kegging and Storage choose between the settled text and the in-progress text by
			// BrewerInfoPageKt.isInLimits.
			BrewZone.Kegging -> currentBrew?.let { brew ->
				if (BrewerInfoPageKt.isInLimits(brew)) R.string.brewer_state_ready_to_keg
				else R.string.brewer_state_preparing_to_keg
			} ?: R.string.brewer_state_loading
			BrewZone.Storage -> currentBrew?.let { brew ->
				if (BrewerInfoPageKt.isInLimits(brew)) R.string.brewer_state_in_storage
				else R.string.brewer_state_moving_to_storage
			} ?: R.string.brewer_state_loading
			else -> R.string.brewer_state_brewing
		}
		BrewerStatus.FwUpgrade -> R.string.brewer_state_firmware_upgrading
		BrewerStatus.Idle -> R.string.brewer_state_idle
		BrewerStatus.Busy -> R.string.brewer_state_busy
	}
	val brewFlag = status?.flag

	val recipe = brewRecipeAndLog?.recipe
	val logs = brewRecipeAndLog?.logs ?: emptyList()
	val timeSeries = brewRecipeAndLog?.timeSeries
	/**
	 * This is false both when no test is running and when there is no time series at all.
	 */
	val testingEof = timeSeries?.testingEOF == true
	val hasBrewData = brewRecipeAndLog != null

	fun brewName(context: Context): String = BrewUtils.getBrewName(context, currentBrew, brewRecipeAndLog?.recipe)

	/**
	 * Falls back to a localized unknown-name string when the brewer has no name.
	 */
	fun brewerName(context: Context) = brewer.name ?: context.getString(R.string.brewer_name_unknown)

	// While EOF testing runs, the brew temperature is dropped and the flag is reported as in limits
	private fun statusForTimeSeries(timeSeries: BrewTimeSeries?): TimeSeriesLog? {
		// Returns null when there is no time series or the brew has no status. The series itself
		// is checked only for testingEOF.
		return timeSeries?.let {
			brewRecipeAndLog?.brew?.status?.let { latestStatus ->
				if (timeSeries.testingEOF) TimeSeriesLog(
					latestStatus.timestamp,
					latestStatus.status,
					latestStatus.zone,
					latestStatus.tempAmbient,
					tempBrew = null,
					flag = BrewerFlag.InLimits
				)
				else latestStatus
			}
		}
	}
}
