/*
 * Turns the gap between two dates into readable text such as "3 days 5 hours remaining", and
 * checks whether two dates fall on the same calendar day. formatTimeUntil measures from the
 * current time and hands off to formatDateTimeSince. That method builds a Joda-Time period from
 * the earlier date to the later one, then adds one formatter part per non-zero, allowed unit in
 * the order months, weeks, days, hours. isSameDay stands apart and shares no state with the
 * formatting code.
 */
package com.fentazo.app.util

import org.joda.time.DurationFieldType
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder
import java.util.Calendar
import java.util.Date

object DateUtils {

@JvmStatic
fun formatTimeUntil(dueDate: Date, withSuffix:Boolean, maxParts: Int):String {
    return formatDateTimeSince(Date(), dueDate, withSuffix, maxParts)
}

@JvmStatic
fun formatDateTimeSince(date: Date, otherDate: Date, withSuffix: Boolean = false, maxParts:Int = 5, vararg periodList: Period): String {
    // No periods given means every unit.
    val periods = if (periodList.isEmpty()) null else periodList
    val interval = date.time - otherDate.time
    // A negative interval means otherDate is later than date, so the text reads as time remaining;
    // through formatTimeUntil, a due date in the future gives "remaining".
    val suffix = if (withSuffix) {if (interval< 0)"remaining" else "ago" } else ""
    var partsConstructed = 0

    val periodArray = (periods?.map{
        when (it){
            Period.DAY-> DurationFieldType.days()
            Period.MONTH -> DurationFieldType.months()
            Period.WEEK-> DurationFieldType.weeks()
            Period.HOUR -> DurationFieldType.hours()
        }
    } ?: listOf(DurationFieldType.hours(), DurationFieldType.weeks(), DurationFieldType.days(), DurationFieldType.months())).toTypedArray()

    // The period type has no year field, so spans longer than a year are counted in months.
    val periodType = PeriodType.forFields(periodArray)
    //Interval is less than 10 minutes
    if (Math.abs(interval) < (1000* 60*10) && withSuffix) {
        return "Just now"
    }else if (Math.abs(interval) < (1000* 60*60)) {
        return "Less than an hour $suffix"
    }else{

        //Build the period from the earlier date to the later one so its fields are positive
        val periodFormatter=
            PeriodFormatterBuilder()
        val period = if (interval<0){ (org.joda.time.Period(date.time, otherDate.time, periodType)) } else org.joda.time.Period(otherDate.time, date.time, periodType)
        val isPeriodAllowed : (Period)->Boolean = {it: Period -> periods == null || periods.contains(it)}
            // partsConstructed is checked against maxParts before each unit is added; with
            // maxParts 2, a period of 1 month 2 weeks 3 days prints only "1 month 2 weeks ".
            if (period.getMonths() > 0 && maxParts > partsConstructed){
                if (isPeriodAllowed(Period.MONTH)
                    ) {
                    periodFormatter.appendMonths().appendSuffix(" month ", " months ")
                    ++partsConstructed
                }
            }



        if (period.getWeeks() >0 && maxParts > partsConstructed){
            if (isPeriodAllowed(Period.WEEK)
                ) {
                periodFormatter.appendWeeks().appendSuffix(" week ", " weeks ")
                ++partsConstructed
            }
        }

        if (period.getDays() >0 && maxParts > partsConstructed){
            if (isPeriodAllowed(Period.DAY)
                ) {
                periodFormatter.appendDays().appendSuffix(" day ", " days ")
                ++partsConstructed
            }
        }

        if(period.getHours() > 0 && maxParts > partsConstructed ){
            if (isPeriodAllowed(Period.HOUR)
                ) {
                periodFormatter.appendHours().appendSuffix(" hour ", " hours ")
            }
        }

        // The unit suffixes carry their own spaces, so 3 days 5 hours prints "3 days 5 hours " and
        // the suffix then follows directly.
        val formattedPeriod =  periodFormatter.printZeroNever().toFormatter().print(period)
        return formattedPeriod + suffix
    }

}

/**
 * Both calendars use the default time zone, and comparing year plus day-of-year makes two times on
 * the same date match whatever their hour.
 */
fun isSameDay(a: Date, b: Date): Boolean {
    val day1 = Calendar.getInstance()
    val day2 = Calendar.getInstance()

    day1.time = a
    day2.time = b

    return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR)
}

}
