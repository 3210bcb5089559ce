/*
 * Formats and picks the day the queue shows, passing dates around as ISO "YYYY-MM-DD" strings
 * where null means today. The label helpers compare a date against todayIso() in the device
 * timezone. QueueDateFilter draws a chip with that label and flips a local open flag to show
 * QueueDatePickerDialog. The dialog seeds the Material picker with UTC-midnight millis from
 * pickerMillis and reads the chosen millis back in UTC, so a date comes back unchanged whatever
 * the device offset. Choosing "Today" sends null rather than a date string.
 */
package com.tn.rxindexapp.presentation.screens.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Indexed by monthNumber - 1, so July (7) reads index 6, "Jul".
 */
private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/** Today in the device's timezone as an ISO "YYYY-MM-DD" — the queue's default / "today" marker. */
fun todayIso(): String = Clock.System.now()
    .toLocalDateTime(TimeZone.currentSystemDefault()).date.toIsoDate()

/**
 * The year is left as is, while month and day are padded, so 5 March 2024 becomes "2024-03-05",
 * the form LocalDate.parse reads back.
 */
private fun LocalDate.toIsoDate(): String =
    "$year-${monthNumber.pad2()}-${dayOfMonth.pad2()}"

/**
 * Pads to at least two digits: 7 gives "07" and 12 stays "12".
 */
private fun Int.pad2(): String = toString().padStart(2, '0')

/** True when the queue is showing today's date (the default view). */
fun isQueueToday(date: String?): Boolean = date == null || date == todayIso()

/** "9 Jul" for the current year, "9 Jul 2024" otherwise — an active-day label. */
fun queueDayLabel(date: LocalDate): String {
    // If today's string fails to parse, currentYear is null and the year is always appended.
    val currentYear = runCatching { LocalDate.parse(todayIso()).year }.getOrNull()
    val year = if (currentYear != null && date.year == currentYear) "" else " ${date.year}"
    // With a current year of 2025, 2024-07-09 gives "9 Jul 2024" and 2025-07-09 gives "9 Jul".
    return "${date.dayOfMonth} ${MONTHS[date.monthNumber - 1]}$year"
}

/** "Today" / "Yesterday" / "Tomorrow" for today's neighbours, otherwise "Thu, 9 Jul". */
fun queueDateLabel(date: String?): String {
    // Null is the default view, so it needs no parsing.
    if (date == null) return "Today"
    // A string that does not parse is shown verbatim as its own label.
    val picked = runCatching { LocalDate.parse(date) }.getOrNull() ?: return date
    val today = runCatching { LocalDate.parse(todayIso()) }.getOrNull()

    if (today != null) {
        // Both days become whole UTC day counts, so the difference is an exact day count:
        // 2025-03-01 minus 2025-02-28 is 1, giving "Tomorrow". Any other difference falls through
        // to the full label.
        when (picked.toEpochDaysCompat() - today.toEpochDaysCompat()) {
            0L -> return "Today"
            -1L -> return "Yesterday"
            1L -> return "Tomorrow"
        }
    }

    // The else branch catches Sunday.
    val dow = when (picked.dayOfWeek) {
        DayOfWeek.MONDAY -> "Mon"
        DayOfWeek.TUESDAY -> "Tue"
        DayOfWeek.WEDNESDAY -> "Wed"
        DayOfWeek.THURSDAY -> "Thu"
        DayOfWeek.FRIDAY -> "Fri"
        DayOfWeek.SATURDAY -> "Sat"
        else -> "Sun"
    }
    // When today failed to parse, the year is always shown.
    val currentYear = today?.year
    val year = if (currentYear != null && picked.year == currentYear) "" else " ${picked.year}"
    // A date in the current year gives "Thu, 9 Jul" and one in another year gives "Thu, 9 Jul
    // 2026".
    return "$dow, ${picked.dayOfMonth} ${MONTHS[picked.monthNumber - 1]}$year"
}

// Whole days since the epoch, counted from UTC midnight.
private fun LocalDate.toEpochDaysCompat(): Long =
    atStartOfDayUtcMillis() / 86_400_000L

/**
 * UTC midnight is a whole multiple of 86_400_000 ms, so the division above is exact, even for
 * dates before 1970.
 */
private fun LocalDate.atStartOfDayUtcMillis(): Long =
    atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()

/**
 * Null opens the picker on today. A bad string falls back to today, and if that also fails, to 0.
 */
private fun pickerMillis(date: String?): Long {
    val iso = date ?: todayIso()
    return runCatching { LocalDate.parse(iso).atStartOfDayUtcMillis() }
        .getOrElse {
            // Fall back to today, and if even that fails, anchor on epoch (still a valid picker value).
            runCatching { LocalDate.parse(todayIso()).atStartOfDayUtcMillis() }.getOrDefault(0L)
        }
}

/**
 * Undoes pickerMillis: reading UTC-midnight millis in UTC gives back the same calendar date, so
 * 2025-07-09 returns as "2025-07-09".
 */
private fun isoFromPickerMillis(millis: Long): String =
    Instant.fromEpochMilliseconds(millis)
        .toLocalDateTime(TimeZone.UTC)
        .date
        .toIsoDate()

/** A compact chip showing the active day; tapping opens a calendar. */
@Composable
fun QueueDateFilter(
    date: String?,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = rxColors
    val today = isQueueToday(date)
    // The colours flip between views: today has green content on greenLt, and any other day has
    // white content on a green chip.
    val fg = if (today) c.green else Color.White
    // This flag holds whether the dialog is open and is kept across recompositions.
    var open by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(if (today) c.greenLt else c.green)
                .clickable { open = true }
                .padding(start = 10.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(Icons.Filled.CalendarMonth, contentDescription = null, tint = fg, modifier = Modifier.size(15.dp))
            Text(
                queueDateLabel(date),
                color = fg,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 150.dp),
            )
            // The chevron uses the same colour as the label, dimmed to 75% alpha.
            Icon(Icons.Filled.ExpandMore, contentDescription = null, tint = fg.copy(alpha = 0.75f), modifier = Modifier.size(15.dp))
        }
    }

    // Both callbacks reset open. Select passes the date up first and then closes the dialog.
    if (open) {
        QueueDatePickerDialog(
            date = date,
            onSelect = { picked -> onSelect(picked); open = false },
            onDismiss = { open = false },
        )
    }
}

@Composable
private fun QueueDatePickerDialog(
    date: String?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial value is read only when the state is first created. Because the dialog leaves
    // composition when it closes, each opening starts again from the current date.
    val state = rememberDatePickerState(initialSelectedDateMillis = pickerMillis(date))
    // If Apply is pressed with nothing selected, it acts as a dismiss and sends no date.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // The Material picker returns UTC-midnight millis; derive the day in UTC.
                val iso = state.selectedDateMillis?.let(::isoFromPickerMillis)
                if (iso != null) onSelect(iso) else onDismiss()
            }) { Text("Apply") }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Shown only when another day is active. It sends null, which the wrapper above
                // also uses to close the dialog.
                if (!isQueueToday(date)) TextButton(onClick = { onSelect(null) }) { Text("Today") }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    ) { DatePicker(state = state) }
}
