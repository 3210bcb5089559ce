package com.tn.rxindexapp.presentation.screens.queue

/** A row-overflow action. What's on offer depends on the row's current status.
 *  Each action carries what it leaves the patient as ([resulting]).
 *  [label] is the menu wording; [done]/[failed] are the result messages. */
enum class QueueAction(
    val resulting: QueueStatus,
    val label: String,
    val done: String,
    val failed: String,
) {
    Call(QueueStatus.Active, "Call in", "Called in", "Couldn’t call this patient in"),
    /**
     * Skip leaves the patient Waiting whether skipped from Waiting or Active, so they stay on the
     * board.
     */
    Skip(QueueStatus.Waiting, "Skip", "Skipped — still on the board", "Couldn’t skip this patient"),
    Complete(QueueStatus.Seen, "Mark seen", "Marked as seen", "Couldn’t mark this patient seen");

    companion object {
        /** The menu for a given [status]. A Seen patient can only be called in again. */
        fun forStatus(status: QueueStatus): List<QueueAction> = when (status) {
            QueueStatus.Waiting -> listOf(Call, Skip)          // not called in yet
            QueueStatus.Active -> listOf(Complete, Skip)       // already called in
            QueueStatus.Seen -> listOf(Call)                   // called in again
        }
    }
}
