/*
 * Schedules a daily repeating alarm that starts LocalNotificationService at about 1 p.m. local
 * time, and can cancel it. Scheduling and cancelling each rebuild a PendingIntent with the same
 * component, action and request code, so AlarmManager matches them as one alarm.
 */
package com.fentazo.app.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.fentazo.app.services.LocalNotificationService
import java.util.Calendar

class LocalNotificationServiceScheduler(
        val context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun buildIntent(): PendingIntent {
        val intent = Intent(context, LocalNotificationService::class.java)
        intent.setAction("com.android.intent.action.LOCAL_NOTIFICATION")
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent, which is what lets cancel
        // find the alarm that was set earlier.
        return PendingIntent.getService(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun cancelLocalNotificationsService() {
        alarmManager.cancel(buildIntent())
    }

    fun scheduleLocalNotificationService() {
        // Cancelling first keeps a single repeating alarm registered even when scheduling is
        // called again.
        cancelLocalNotificationsService()
        run {
            // Set the alarm to start at approximately 1:00 p.m.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 13)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                    AlarmManager.INTERVAL_DAY, buildIntent())
        }
    }

    companion object {
        val NOTIFICATION_ID = 0
    }
}
