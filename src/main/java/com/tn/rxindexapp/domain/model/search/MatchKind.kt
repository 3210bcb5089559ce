package com.tn.rxindexapp.domain.model.search

/**
 * The match tier a result belongs to. Each match also carries a [MarkField] plus a mark range
 * saying whether the hit is in the serial or the name.
 *   - SERIAL — a serial match.
 *   - NAME   — a name match.
 *   - FUZZY  — a typo-close match.
 * All carry [com.tn.rxindexapp.domain.model.search.PrescriptionMatch.markStart]/
 * [com.tn.rxindexapp.domain.model.search.PrescriptionMatch.markLength].
 */
enum class MatchKind {
    /**
     * Declaration order sets each tier's ordinal and natural ordering, so reordering changes any
     * sort by kind.
     */
    SERIAL,
    NAME,
    FUZZY
}
