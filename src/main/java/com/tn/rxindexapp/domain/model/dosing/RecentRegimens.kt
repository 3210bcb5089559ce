package com.tn.rxindexapp.domain.model.dosing

import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.PrescriptionItem

const val RECENT_REGIMENS_LIMIT = 3

/**
 * The doctor's most-recent regimens for one medicine, derived per
 * (doctor × medicine) from their own prescription history.
 *
 * Pure domain logic (no I/O): distinct by [instructionLine], most
 * recent first, capped at [limit] (default [RECENT_REGIMENS_LIMIT]). Only
 * database-medicine items carry a `medicineId`, so custom (free-text) lines —
 * which have no identity to match on — are simply never "recent on" any medicine.
 *
 * [prescriptions] may come in any order — this sorts by `updatedAt` descending
 * before dedup, independent of the caller's order.
 */
fun recentRegimensFor(
    medicineId: String,
    prescriptions: List<Prescription>,
    limit: Int = RECENT_REGIMENS_LIMIT,
): List<Regimen> {
    if (medicineId.isBlank()) return emptyList()
    if (limit <= 0) return emptyList()

    val out = ArrayList<Regimen>(limit)
    val seenInstructionLines = HashSet<String>()
    // The sort is stable, so prescriptions with equal updatedAt keep the caller's relative order.
    for (prescription in prescriptions.sortedByDescending { it.updatedAt }) {
        for (item in prescription.medicines) {
            if (item !is PrescriptionItem.DatabaseMedicine) continue
            if (item.medicineId != medicineId) continue
            // Null or empty regimens are skipped and never count toward the limit.
            val regimen = item.regimen?.takeIf { !it.isEmpty } ?: continue
            // add returns false for a repeat, so the most recent regimen with a given instruction
            // line wins and older duplicates are dropped.
            if (seenInstructionLines.add(regimen.instructionLine())) {
                out += regimen
                if (out.size == limit) return out
            }
        }
    }
    return out
}
