package com.tn.rxindexapp.presentation.screens.builder

// Falls back to the most recently used stat when the given comparator ties.
private class MostPrescribedStatThenByLastUsed(
    private val thenByDescending: Comparator<MostPrescribedStat>,
) : Comparator<MostPrescribedStat> {
    /**
     * A nonzero result from the given comparator wins; on a tie, the larger lastUsed sorts first.
     */
    override fun compare(a: MostPrescribedStat, b: MostPrescribedStat): Int =
        thenByDescending.compare(a, b).takeIf { it != 0 } ?: compareValues(b.lastUsed, a.lastUsed)
}
