package com.tn.rxindexapp.domain.usecase

import com.tn.rxindexapp.domain.model.InteractionSeverity
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.SafetyAlert
import com.tn.rxindexapp.domain.model.toCatalogueMedicine

/**
 * Overall prescription-safety check.
 * Combines two signals into a single, severity-sorted list of [SafetyAlert]s:
 *
 *  - **Duplicate generics** — two or more selected rows resolve to the same active
 *    ingredient (e.g. Azithral + Azithrocare, both Azithromycin), reported as a
 *    moderate alert asking to confirm it isn't a double dose.
 *  - **Known drug-drug interactions** — from [CheckDrugInteractionsUseCase].
 *
 * Returned list is always severity-descending.
 */
class CheckPrescriptionSafetyUseCase(
    private val checkInteractions: CheckDrugInteractionsUseCase = CheckDrugInteractionsUseCase()
) {

    operator fun invoke(medicines: List<PrescriptionItem>): List<SafetyAlert> {
        if (medicines.size < 2) return emptyList()

        val alerts = mutableListOf<SafetyAlert>()

        // 1. Duplicate generics — group by genericName cut before its first digit (strip strength/dose chunks).
        val byKey = medicines
            .mapNotNull { item -> item.genericKey()?.let { it to item } }
            .groupBy({ it.first }, { it.second })
        for ((_, dups) in byKey) {
            if (dups.size < 2) continue
            // The count uses every row, but the names are de-duplicated. The same brand picked
            // twice reads "appears 2 times (Azithral)".
            val names = dups.map { it.name }.distinct().joinToString(", ")
            alerts += SafetyAlert(
                severity = InteractionSeverity.MODERATE,
                title = "Duplicate medicine",
                detail = "${dups.first().genericDisplay()} appears ${dups.size} times ($names). " +
                    "Confirm this isn't a double dose."
            )
        }

        // 2. Known interactions.
        val catalogue = medicines.map { it.toCatalogueMedicine() }
        for (ix in checkInteractions(catalogue)) {
            alerts += SafetyAlert(
                severity = ix.severity,
                title = "${ix.drug1Name} + ${ix.drug2Name}",
                detail = ix.description
            )
        }

        // Sorting follows the declaration order of InteractionSeverity's constants. The sort is
        // stable, so duplicate alerts stay ahead of interaction alerts of equal severity.
        return alerts.sortedByDescending { it.severity }
    }

    /** Lowercased generic name used as the duplicate-group key. Returns null if no generic is known. */
    private fun PrescriptionItem.genericKey(): String? = genericDisplay()?.lowercase()

    /** Strip strength/dose chunks off, leaving just the active ingredient name. */
    private fun PrescriptionItem.genericDisplay(): String? {
        val g = genericName?.trim()?.takeIf { it.isNotBlank() } ?: return null
        // Cut at the first digit — keeps "Azithromycin" from "Azithromycin 500 Tablets".
        val firstDigit = g.indexOfFirst { it.isDigit() }
        // A leading digit (index 0) or no digit at all (-1) keeps the whole string. "Azithromycin
        // 500 Tablets" cuts to "Azithromycin ", and the trim below drops the trailing space.
        val bare = if (firstDigit > 0) g.substring(0, firstDigit) else g
        // Returns null when nothing is left after trimming, so that item never joins a duplicate
        // group.
        return bare.trim().takeIf { it.isNotBlank() }
    }
}
