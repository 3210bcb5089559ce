/*
 * Builds date-based stamps: an id from the year and day of year, and a date formatted in English.
 */
package com.tn.rxindexapp.presentation.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object RxDocStamp {
    fun rxId(now: Date = Date()): String {
        val cal = Calendar.getInstance().apply { time = now }
        val year = cal.get(Calendar.YEAR)
        val dayOfYear = cal.get(Calendar.DAY_OF_YEAR)
        // Day of year is zero-padded, so day 32 of 2024 gives RX-2024-032.
        return "RX-$year-${dayOfYear.toString().padStart(3, '0')}"
    }

    fun date(now: Date = Date()): String {
        return SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(now)
    }
}
