/*
 * Ranks chambers by whether their id equals the given main chamber id; any two non-matching
 * chambers compare as equal.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

import com.tn.rxindexapp.domain.model.Chamber
import kotlin.comparisons.compareValues

/** Main chamber sorts first. */
class MainChamberFirstComparator(
    private val mainChamberId: String
) : Comparator<Chamber> {
    override fun compare(a: Chamber, b: Chamber): Int {
        // Booleans order false before true, so swapping a and b gives -1 when only a matches.
        return compareValues(b.id == mainChamberId, a.id == mainChamberId)
    }
}
