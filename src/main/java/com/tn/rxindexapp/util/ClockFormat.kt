/*
 * Turns epoch milliseconds into a 12-hour local clock string with lowercase am/pm.
 */
package com.tn.rxindexapp.util

import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** "9:13 pm" in the device's local time. */
fun formatClockTime(epochMillis: Long): String {
    val t = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    // Hours 0 and 12 both give 12: 00:05 becomes 12:05 am, 12:05 becomes 12:05 pm.
    val h12 = if (t.hour % 12 == 0) 12 else t.hour % 12
    val min = t.minute.toString().padStart(2, '0')
    val ampm = if (t.hour < 12) "am" else "pm"
    return "$h12:$min $ampm"
}
