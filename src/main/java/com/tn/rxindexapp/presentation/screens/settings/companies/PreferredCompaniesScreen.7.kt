package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import com.tn.rxindexapp.ui.theme.RxColors
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// ── Helpers & part components ────────────────────────────────────────────────

private val monthShort = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

private fun changeSummary(pref: CompanyPreference): String {
    val bits = buildList {
        if (pref.added.isNotEmpty()) add("${pref.added.size} added")
        if (pref.removed.isNotEmpty()) add("${pref.removed.size} removed")
        if (pref.reordered) add("order changed")
    }
    // Only the first letter is capitalised, so added and reordered gives "2 added · order
    // changed", and reordered alone gives "Order changed".
    val joined = bits.joinToString(" · ").replaceFirstChar { it.uppercase() }
    // With no added, removed or reordered flags set, the list is empty and the text falls back to
    // "No changes".
    return joined.ifBlank { "No changes" }
}

/** Status hint describing where the current preference list is saved. */
private fun statusLine(pref: CompanyPreference, mode: SaveMode, signedIn: Boolean): String = when {
    // Order matters: offline mode wins over unsaved changes, and unsaved changes win over sign-in
    // state.
    mode == SaveMode.Offline -> "Saved on ${getThisDevice()} · not on your account yet"
    pref.dirty && signedIn -> "Unsaved changes on ${getThisDevice()}"
    pref.dirty -> "Working on ${getThisDevice()}"
    !signedIn -> "Saved on ${getThisDevice()}"
    // A savedAt of 0 or less means no timestamp, so the time is left off.
    pref.savedAt > 0L -> "Saved to your account · ${formatSavedAt(pref.savedAt)}"
    else -> "Saved to your account"
}

/** Formats epoch milliseconds as "21 May, 2:14 pm" in the system time zone. */
private fun formatSavedAt(epochMillis: Long): String {
    val at = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    val mer = if (at.hour < 12) "am" else "pm"
    // Hours 0 and 12 both map to 12, so 00:05 gives "12:05 am" and 13:30 gives "1:30 pm".
    val h12 = ((at.hour % 12).takeIf { it != 0 } ?: 12)
    val mm = at.minute.toString().padStart(2, '0')
    // The month ordinal starts at 0, matching the monthShort index, and single-digit minutes are
    // zero-padded, so 9:07 stays "9:07".
    return "${at.day} ${monthShort[at.month.ordinal]}, $h12:$mm $mer"
}

// Readers for the screen's delegated state.
private fun readPref(pref: State<CompanyPreference>) = pref.value
private fun readQuery(query: State<String>) = query.value
private fun readResults(results: State<List<PreferredCompany>>) = results.value
private fun readMatchCount(matchCount: State<Int>) = matchCount.value
private fun readSuggestions(suggestions: State<List<PreferredCompany>>) = suggestions.value
private fun readCatalogueCount(catalogueCount: State<Int>) = catalogueCount.value
private fun readMode(mode: State<SaveMode>) = mode.value
private fun readRetired(retired: State<List<RetiredCompany>>) = retired.value
private fun readFlash(flash: State<String>) = flash.value
private fun readToast(toast: State<CompanyToast>) = toast.value
private fun readSignedIn(signedIn: State<Boolean>) = signedIn.value

@Composable
private fun SearchTrailing(
    searching: Boolean,
    viewModel: PreferredCompaniesViewModel,
    c: RxColors,
    prefDelegate: State<CompanyPreference>,
) {
    if (searching) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Clear search",
            tint = c.ink3,
            modifier = Modifier
                .size(20.dp)
                .clickable(onClick = viewModel::clearQuery),
        )
    } else {
        val pref = readPref(prefDelegate)
        CapCount(pref.companies.size)
    }
}

@Composable
private fun BoostNote(pref: CompanyPreference, c: RxColors) {
    if (pref.boostOn) {
        Text(
            text = "Position 1 outranks position 2",
            color = c.ink3,
            fontSize = 11.5.sp,
        )
    } else {
        RxTag(text = "Paused", tone = RxTagTone.Neutral, small = true)
    }
}

@Composable
private fun CountLabel(more: Boolean, results: List<PreferredCompany>, matchCount: Int, c: RxColors) {
    // When more is set, the shown result count gets a "+" and matchCount is ignored; only exactly
    // 1 takes the singular.
    Text(
        text = if (more) "${results.size}+ matches"
        else "$matchCount ${if (matchCount == 1) "match" else "matches"}",
        color = c.ink3,
        fontSize = 11.5.sp,
    )
}
