package com.tn.rxindexapp.domain.model.search

import kotlin.math.abs

/**
 * Offline, pure-Kotlin search over the local prescription index.
 *
 * Ranking is relevance-bands-first: an exact-serial hit outranks a
 * prefix hit outranks a name hit outranks a fuzzy hit, and only
 * inside one band does the freshest visit float to the top.
 */

/** Queries shorter than this return nothing. */
const val MIN_QUERY_LENGTH = 2

// similar-looking characters that are easily misread in a serial; a
// serial-like query with at least one digit and one of these is
// flagged as possibly misread
private const val AMBIGUOUS_SERIAL_CHARS = "0O1ILU"

private val WHITESPACE = Regex("\\s+")

fun searchPrescriptions(
    query: String,
    all: List<PrescriptionSummary>,
): List<PrescriptionMatch> {
    val trimmed = query.trim()
    if (trimmed.length < MIN_QUERY_LENGTH) return emptyList()
    val serialQuery = serialBody(trimmed)
    val lower = trimmed.lowercase()

    return all
        .mapNotNull { summary ->
            matchOne(
                summary = summary,
                raw = trimmed,
                lower = lower,
                serialQuery = serialQuery,
            )
        }
        .sortedWith(
            compareBy<PrescriptionMatch>({ it.rank }, { -it.summary.createdAt }),
        )
}

private fun matchOne(
    summary: PrescriptionSummary,
    raw: String,
    lower: String,
    serialQuery: String,
): PrescriptionMatch? {
    val serialBody = serialBody(summary.serial.orEmpty())
    if (serialQuery.isNotEmpty() && serialBody.isNotEmpty()) {
        if (serialBody == serialQuery) {
            return PrescriptionMatch(summary, 1, MatchKind.SERIAL, MarkField.SERIAL, 0, serialBody.length)
        }
        if (serialQuery.length >= 2 && serialBody.startsWith(serialQuery)) {
            return PrescriptionMatch(summary, 2, MatchKind.SERIAL, MarkField.SERIAL, 0, serialQuery.length)
        }
    }

    val name = summary.patientName.lowercase()
    if (name.startsWith(lower)) {
        return PrescriptionMatch(summary, 3, MatchKind.NAME, MarkField.NAME, 0, raw.length)
    }
    // The first word is already covered by the startsWith check above. For "mary ann" and "an",
    // this returns 5.
    val wordHit = wordPrefixIndex(name, lower)
    if (wordHit >= 0) {
        return PrescriptionMatch(summary, 4, MatchKind.NAME, MarkField.NAME, wordHit, raw.length)
    }
    // Two-letter queries skip fuzzy matching because one edit would match almost any short word.
    if (lower.length >= 3) {
        val fuzzy = fuzzyWord(name, lower)
        if (fuzzy != null) {
            return PrescriptionMatch(summary, 5, MatchKind.FUZZY, MarkField.NAME, fuzzy.first, fuzzy.second)
        }
    }
    return null
}

/**
 * Group a ranked result list into bands. Adjacent equal-`kind`
 * results form one band; inside a band, results for the same patient
 * (by [patientKey]) collapse into a [PatientRun], in order of first
 * appearance.
 */
fun groupMatches(matches: List<PrescriptionMatch>): List<MatchGroup> {
    if (matches.isEmpty()) return emptyList()
    val bands = mutableListOf<MutableList<PrescriptionMatch>>()
    matches.forEach { match ->
        val last = bands.lastOrNull()
        // Ranks 1–2 are both SERIAL and ranks 3–4 are both NAME, so each of those pairs joins one
        // band. Sorting by rank keeps kinds contiguous.
        if (last != null && last.first().kind == match.kind) {
            last += match
        } else {
            bands += mutableListOf(match)
        }
    }
    return bands.map { band ->
        val runOrder = mutableListOf<String>()
        val byKey = LinkedHashMap<String, MutableList<PrescriptionMatch>>()
        band.forEach { match ->
            val key = patientKey(match.summary.patientName)
            if (byKey[key] == null) {
                byKey[key] = mutableListOf()
                runOrder += key
            }
            byKey.getValue(key) += match
        }
        MatchGroup(
            band.first().kind,
            runOrder.map { key ->
                val visits = byKey.getValue(key)
                // The run's lead entry is its best-ranked visit, the newest when ranks tie.
                PatientRun(key, visits.first(), visits)
            },
        )
    }
}

/**
 * At most [limit] prescriptions, newest first, whose serial body
 * starts within one edit of the typed serial body. Needs a body of
 * at least 3 characters so "RX-" alone never triggers guesses.
 */
fun serialSuggestions(
    query: String,
    all: List<PrescriptionSummary>,
    limit: Int = 2,
): List<PrescriptionSummary> {
    val body = serialBody(query)
    if (body.length < 3) return emptyList()
    return all
        .asSequence()
        .filter { summary ->
            val other = serialBody(summary.serial.orEmpty())
            // Only the first body.length characters of the stored body are compared, so "A13B77"
            // matches the typed body "A12" as a prefix with one substitution. A stored body
            // shorter than the typed one is compared whole.
            other.isNotEmpty() && editDistanceAtMostOne(other.take(body.length), body)
        }
        .sortedByDescending { it.createdAt }
        .take(limit)
        .toList()
}

/**
 * Heuristic: true when the query looks like a serial (letters, digits
 * and dashes, at least one digit) that contains a character from
 * [AMBIGUOUS_SERIAL_CHARS] and so may have been misread.
 */
fun looksLikeMisreadSerial(query: String): Boolean {
    val core = query.trim().removePrefix("RX-").removePrefix("rx-")
    if (core.isBlank() || core.any { it.isWhitespace() }) return false
    if (!core.all { it.isLetterOrDigit() || it == '-' }) return false
    // "RX-1O5" passes, while "Oliver" has no digit and is rejected.
    if (core.none { it.isDigit() }) return false
    return core.any { it.uppercaseChar() in AMBIGUOUS_SERIAL_CHARS }
}

// --- helpers ---

/** Serial comparison body: uppercase alphanumerics, `RX-` prefix dropped. */
fun serialBody(raw: String): String = raw
    .uppercase()
    .filter { it.isLetterOrDigit() }
    .removePrefix("RX")

/** Groups-by-patient key: trimmed, lowercased, single-spaced. */
internal fun patientKey(name: String): String =
    name.trim().lowercase().replace(WHITESPACE, " ")

private fun wordPrefixIndex(lowerName: String, query: String): Int {
    var idx = lowerName.indexOf(' ')
    while (idx >= 0) {
        val start = idx + 1
        if (start < lowerName.length && lowerName.startsWith(query, start)) return start
        idx = lowerName.indexOf(' ', start)
    }
    return -1
}

/**
 * Start and length of the first word (at least 3 characters) that is
 * within one edit of the query.
 */
private fun fuzzyWord(lowerName: String, query: String): Pair<Int, Int>? {
    var offset = 0
    lowerName.split(' ').forEach { word ->
        if (word.length >= 3 && abs(word.length - query.length) <= 1 &&
            editDistanceAtMostOne(word, query)
        ) return offset to word.length
        // Empty words from doubled spaces still advance the offset, which keeps it a true index
        // into lowerName.
        offset += word.length + 1
    }
    return null
}

/** True when [a] and [b] differ by at most one insert/delete/substitute. */
internal fun editDistanceAtMostOne(a: String, b: String): Boolean {
    if (a == b) return true
    val (short, long) = if (a.length <= b.length) a to b else b to a
    if (long.length - short.length > 1) return false
    var i = 0
    var j = 0
    var edits = 0
    while (i < short.length && j < long.length) {
        if (short[i] == long[j]) {
            i++; j++
            continue
        }
        if (++edits > 1) return false
        // Equal lengths allow only a substitution. Otherwise the extra character must be in long,
        // so only j advances.
        if (short.length == long.length) {
            i++; j++
        } else {
            j++
        }
    }
    // When the lengths differ and no mismatch was skipped, the one unread trailing character of
    // long is the single allowed edit.
    return true
}
