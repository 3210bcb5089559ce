package com.tn.rxindexapp.domain.model.search

/**
 * The result slice for one match tier — the [kind] and its [runs].
 */
data class MatchGroup(
    val kind: MatchKind,
    val runs: List<PatientRun>,
) {
    /** Total visits across the runs. */
    val size: Int get() = runs.sumOf { it.visits.size }
}
