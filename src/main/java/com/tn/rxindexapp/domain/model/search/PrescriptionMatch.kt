package com.tn.rxindexapp.domain.model.search

/**
 * One search result — a prescription [summary] with its match details.
 *
 *   - [rank]: the result's ranking value.
 *   - [markField] + the mark range ([markStart]/[markLength]) locate the mark within the serial
 *     or the name.
 *   - [kind]: the result-group tier.
 */
data class PrescriptionMatch(
    val summary: PrescriptionSummary,
    val rank: Int,
    val kind: MatchKind,
    val markField: MarkField,
    val markStart: Int,
    val markLength: Int
)
