/*
 * Shows one BrewerLog as a notification cell, with a status message, a formatted date-time and a
 * relative time since the log was created. The style given at construction picks which of two
 * layouts is inflated, and the three TextViews are looked up lazily from that layout. Setting log
 * stores the value and calls bindLog, which picks the message string by the log's Status and fills
 * in any format argument from the log's JSON parameter.
 */
package com.fentazo.app.views

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fentazo.app.R
import com.fentazo.app.network.model.BrewerLog
import com.fentazo.app.network.model.Status
import com.fentazo.app.util.DateUtils
import com.fentazo.app.util.LocaleSettings
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import kotlin.math.roundToInt

class NotificationCell(context: Context, val style: CellStyle) : FrameLayout(context) {
    enum class CellStyle {
        Left,
        Right
    }

    var log: BrewerLog?
        get() = currentLog
        set(value) {
            // Assigning null leaves the cell's current log and text unchanged.
            value?.let { currentLog = it; bindLog(it) }
        }

    private var currentLog: BrewerLog? = null

    /**
     * This runs before any view property can be read, so the lazy findViewById lookups below find
     * the children this inflation adds.
     */
    init {
        when (style) {
            CellStyle.Left -> inflate(context, R.layout.view_notification_cell_left, this)
            CellStyle.Right -> inflate(context, R.layout.view_notification_cell_right, this)
        }
    }

    val dateView: TextView by lazy {
        findViewById<View>(R.id.brew_status_notification_cell_date) as TextView
    }

    val timeView: TextView by lazy {
        findViewById<View>(R.id.brew_status_notification_cell_time) as TextView
    }

    val bodyView: TextView by lazy {
        findViewById<View>(R.id.brew_status_notification_cell_body) as TextView
    }

    /**
     * This can be called directly, but only the log setter updates currentLog.
     */
    fun bindLog(log: BrewerLog) {
        bodyView.text = ""

        // A null identifier sets the body text to null instead of showing a message.
        bodyView.text = log.identifier?.let {
            when (it) {
                Status.LogBrewProfileChange -> {
                    resources.getString(
                        it.descriptionResId(), log.parameter?.let { param ->
                            try {
                                // tempZone2List is read as text and parsed again as an array, and
                                // only its first entry is used; for example, 655 becomes 65.5
                                // before LocaleSettings.roundTemperature and roundToInt.
                                val json = JSONObject(param)
                                val temp = json.get("tempZone2List").toString()
                                val tempList = JSONArray(temp)
                                // Tenths of a degree, rounded to whole degrees as the target view shows them.
                                LocaleSettings.roundTemperature(tempList.getInt(0) / 10.0, context).roundToInt()
                            } catch (e: Exception) {
                                Log.w(
                                    NotificationCell::class.java.simpleName,
                                    "Error parsing temperature",
                                    e
                                )
                                // Any parse failure, including a missing key or an empty array,
                                // shows 0 in the message.
                                0
                            }
                        }
                    )
                }
                Status.LogPowerFailure -> {
                    // A null parameter gives 0 minutes.
                    val diffMins = log.parameter?.let { param ->
                        val json = JSONObject(param)
                        json.get("diffMins") as Int
                    } ?: 0

                    resources.getString(
                        it.descriptionResId(), diffMins
                    )
                }
                else -> {
                    resources.getString(it.descriptionResId())
                }
            }
        }

        // Without a creation date, the date and time views keep the text from any earlier bind.
        log.dateCreated?.let { date ->
            dateView.text = LocaleSettings.formatDateAndTime(date)
            // The relative time is measured from the moment of binding, so it changes only when
            // the log is bound again.
            timeView.text = DateUtils.formatDateTimeSince(Date(), date, true, 1)
        }
    }
}
