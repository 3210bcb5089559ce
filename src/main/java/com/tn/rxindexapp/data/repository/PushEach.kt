package com.tn.rxindexapp.data.repository

import io.ktor.client.plugins.ResponseException
import java.util.concurrent.CancellationException

/**
 * Consecutive transient failures the push sweep tolerates before aborting. A
 * single transient failure (a 5xx, 429, 408, or a failure carrying no status)
 * skips just that row, so one row failing does not strand the rows after it.
 * Several consecutive transient failures look like an outage, so the sweep
 * stops and rethrows instead of skipping through the whole tail. A successful
 * push or a refusal resets the streak.
 *
 * Fatal failures abort on the FIRST occurrence, not after this many.
 */
const val PUSH_TRANSIENT_STREAK_LIMIT = 2

/** Classifies a failed push by the HTTP [status] it carried, if any. */
fun pushFailureFor(status: Int?): PushFailure = when {
    status == null -> PushFailure.Transient
    // Checked before the generic 4xx branch so an invalid session aborts instead of being skipped
    // row by row.
    status == 401 -> PushFailure.Fatal
    // Must come before the >= 400 branch, or 408 and 429 would be skipped as refusals without
    // counting toward the outage streak.
    status == 408 || status == 429 || status >= 500 -> PushFailure.Transient
    status >= 400 -> PushFailure.Refused
    else -> PushFailure.Transient
}

/** The HTTP status of a Ktor [ResponseException], or null for any other failure. */
fun Throwable.httpStatusOrNull(): Int? = (this as? ResponseException)?.response?.status?.value

/**
 * Pushes [rows] one at a time, skipping and reporting any that fail instead of
 * aborting the sweep - EXCEPT fatal failures, which stop it at once, and a
 * streak of [PUSH_TRANSIENT_STREAK_LIMIT] consecutive transient failures.
 *
 *  * `401` - the session is invalid, so this aborts.
 *  * other `4xx` - this ONE row is refused; it is skipped and the sweep goes on.
 *  * no status, `408`, `429`, `5xx` - transient; the row is skipped unless the
 *    failure repeats often enough in a row to look like an outage.
 *
 * Cancellation always propagates.
 *
 * @param statusOf the HTTP status a failure carries, or null when it carries
 *   none. Defaulted so callers that care only about skipping stay terse.
 * @param onSkipped called for every skipped row with its status and cause.
 * @return the number of skipped rows.
 */
suspend fun <T> pushEach(
    rows: List<T>,
    statusOf: (Throwable) -> Int? = { it.httpStatusOrNull() },
    onSkipped: (row: T, status: Int?, cause: Throwable) -> Unit = { _, _, _ -> },
    push: suspend (T) -> Unit,
): Int {
    var skipped = 0
    var transientStreak = 0
    for (row in rows) {
        // The CancellationException catch must stay above the Exception one: it subclasses
        // IllegalStateException and would otherwise be treated as a push failure.
        try {
            push(row)
            transientStreak = 0
        } catch (e: CancellationException) {
            // Cooperative cancellation must always propagate.
            throw e
        } catch (e: Exception) {
            val status = statusOf(e)
            when (pushFailureFor(status)) {
                PushFailure.Fatal -> throw e
                // With a limit of 2: row A fails 503 and is skipped (streak 1), row B fails 503
                // and is rethrown (streak 2). A 422 between them resets the streak.
                PushFailure.Transient -> {
                    // Tolerate a lone failure, but after [PUSH_TRANSIENT_STREAK_LIMIT]
                    // in a row it is an outage: stop instead of skipping the rest.
                    if (++transientStreak >= PUSH_TRANSIENT_STREAK_LIMIT) throw e
                }
                // A refusal is about THIS row only - the server answered, so
                // the connection is fine.
                PushFailure.Refused -> transientStreak = 0
            }
            // Rows whose failure is rethrown are neither counted nor passed to onSkipped.
            skipped++
            onSkipped(row, status, e)
        }
    }
    return skipped
}
