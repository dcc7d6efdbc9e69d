/*
 * Formats month/day values and yyyy-MM-dd strings into short day-month text; both helpers are
 * stateless and build new formatters on every call.
 */
package com.fenletor.goqueueapp.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateFormatUtils {
    companion object {
        @JvmStatic
        fun formatDateMonth(month: Int, day: Int): String {
            if (month == 0 && day == 0)
                return ""

            val cal = Calendar.getInstance()
            // Leap year 1904 keeps day 29 of month 1 (zero-based February) from rolling over, so
            // it gives 2月29.
            cal.set(1904, month, day)
            val format = SimpleDateFormat("M'月'd", Locale.TRADITIONAL_CHINESE)

            return format.format(cal.time)
        }

        fun convertStringToDate(dateString: String) : String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("dd/MM", Locale.ENGLISH)
            return outputFormat.format(inputFormat.parse(dateString))
        }
    }
}
