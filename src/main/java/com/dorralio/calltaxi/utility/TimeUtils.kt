/*
 * Converts between Unix time in seconds and display strings. The timestamp property gives the
 * current time in whole seconds. formatDate turns such seconds into a time of day for today, a
 * numeric date within the current year, or just the year for anything older.
 */
package com.dorralio.calltaxi.utility

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import org.joda.time.DateTime

object TimeUtils {
    const val SIX_HOURS: Long = 21600
    const val TWELVE_HOURS: Long = 43200
    val DAY: Long = 86400
    const val HOUR: Long = 3600
    const val MINUTE: Long = 60

    private const val TAG = "TimeUtils"

    val timestamp: Long
        get() = System.currentTimeMillis() / 1000L

    /**
     * The argument is in seconds, not milliseconds: for example, 1000 becomes 1,000,000 ms before
     * the DateUtils checks.
     */
    fun formatDate(ctx: Context, timestamp: Long): String {
        val timestampMillis = timestamp * 1000L
        return if (DateUtils.isToday(timestampMillis)) {
            Log.d(TAG, "formating today")
            DateUtils.formatDateTime(ctx, timestampMillis, DateUtils.FORMAT_SHOW_TIME)
        } else {
            Log.d(TAG, "formating past")
            if (DateTime(timestampMillis).year() == DateTime.now().year())
                DateUtils.formatDateTime(ctx, timestampMillis, DateUtils.FORMAT_NUMERIC_DATE)
            else
                DateTime(timestampMillis).year().asString
        }
    }
}
