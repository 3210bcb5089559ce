/*
 * The swapped arguments reverse natural order: counts 5 and 3 compare negative, so 5 sorts first.
 */
package com.tn.rxindexapp.presentation.screens.builder

// Orders stats by count, highest first.
private class MostPrescribedStatCountComparator : Comparator<MostPrescribedStat> {
    override fun compare(a: MostPrescribedStat, b: MostPrescribedStat): Int =
        compareValues(
            b.count,
            a.count,
        )
}
