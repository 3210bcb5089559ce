package com.tn.rxindexapp.presentation.screens.queue

/** Every queue segment that can be selected. Matching lives in [matches]; counting and
 *  filtering over the whole list live in `QueueFilters.kt`. */
enum class QueueFilter(val label: String) {
    All("All"),
    Waiting("Waiting"),
    Urgent("Urgent"),
    Attention("Attention"),
    Skipped("Skipped"),
    Seen("Seen");

    fun matches(pt: QueuePatient): Boolean = when (this) {
        All -> true
        // Waiting is everything not yet seen, so skipped and urgent rows also count here; segments
        // overlap.
        Waiting -> pt.status != QueueStatus.Seen
        Urgent -> pt.urgent
        Attention -> pt.flaggedVitals().isNotEmpty()
        Skipped -> pt.skipped
        Seen -> pt.status == QueueStatus.Seen
    }
}
