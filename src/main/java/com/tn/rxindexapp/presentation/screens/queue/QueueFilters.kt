package com.tn.rxindexapp.presentation.screens.queue

/** True when this queue item matches the free-text [query].
 *
 * Matching uses the identity fields of the row:
 *  - patient NAME — case-insensitive substring;
 *  - PHONE — digit-only substring match, so a number matches with or without separators or
 *    the country code;
 *  - TOKEN — exact token number only ("12" → token 12), leading zeros ignored.
 *  A blank query matches everything. */
fun QueuePatient.matchesQuery(query: String): Boolean {
    val q = query.trim()
    if (q.isEmpty()) return true

    if (name.contains(q, ignoreCase = true)) return true

    // A query with no digits never reaches the phone or token checks.
    val digits = q.filter { it.isDigit() }
    if (digits.isNotEmpty()) {
        // Both sides are reduced to digits, so "98765 43210" matches a stored "+91-98765-43210".
        if (phone.filter { it.isDigit() }.contains(digits)) return true
        // Token 0 never matches. Leading zeros are dropped, so "007" finds token 7, while an
        // all-zero query trims to "" and finds no token.
        if (token > 0 && token.toString() == digits.trimStart('0')) return true
    }
    return false
}

/** Apply a single-select [filter] and a free-text [query] together — a row shows only when it
 *  matches BOTH. Filter and search narrow the same list, so a row you search for while a segment
 *  is active stays inside that segment; you can't surface a row the segment excludes. */
fun List<QueuePatient>.applyFilter(filter: QueueFilter, query: String): List<QueuePatient> =
    filter { filter.matches(it) && it.matchesQuery(query) }

/** How many items satisfy both [filter] and [query]. */
fun List<QueuePatient>.countFor(filter: QueueFilter, query: String): Int =
    count { filter.matches(it) && it.matchesQuery(query) }
