/*
 * Finds known interactions in a list of medicines by checking every unordered pair against a small
 * fixed table. invoke walks the pairs and calls checkInteraction for each one. checkInteraction
 * looks the pair up in the map from getKnownInteractions, and the matches are returned sorted by
 * severity. No state is kept between calls.
 */
package com.tn.rxindexapp.domain.usecase

import com.tn.rxindexapp.domain.model.DrugInteraction
import com.tn.rxindexapp.domain.model.InteractionSeverity
import com.tn.rxindexapp.domain.model.Medicine

class CheckDrugInteractionsUseCase {

    /**
     * Check for interactions between the given list of medicines
     */
    operator fun invoke(medicines: List<Medicine>): List<DrugInteraction> {
        // With fewer than two medicines there is no pair to check.
        if (medicines.size < 2) {
            return emptyList()
        }

        val interactions = mutableListOf<DrugInteraction>()

        // Check each pair of medicines
        for (i in medicines.indices) {
            // Starting j at i + 1 checks each pair once and never pairs a medicine with itself;
            // three medicines give three pairs.
            for (j in i + 1 until medicines.size) {
                val interaction = checkInteraction(medicines[i], medicines[j])
                if (interaction != null) {
                    interactions.add(interaction)
                }
            }
        }

        // Sort by severity, descending
        return interactions.sortedByDescending { it.severity }
    }

    private fun checkInteraction(medicine1: Medicine, medicine2: Medicine): DrugInteraction? {
        // Known drug interactions database
        val knownInteractions = getKnownInteractions()

        // Lowercasing makes the match ignore case.
        val key1 = "${medicine1.name.lowercase()}-${medicine2.name.lowercase()}"
        val key2 = "${medicine2.name.lowercase()}-${medicine1.name.lowercase()}"

        // The table holds each pair in one order only, so both orders are tried: Warfarin then
        // Aspirin misses "warfarin-aspirin" but hits "aspirin-warfarin".
        return knownInteractions[key1] ?: knownInteractions[key2]
    }

    private fun getKnownInteractions(): Map<String, DrugInteraction> {
        // Keys must be lowercase names joined by a hyphen, the same form checkInteraction builds,
        // or they never match.
        return mapOf(
            // Major interaction example
            "aspirin-warfarin" to DrugInteraction(
                drug1Name = "Aspirin",
                drug2Name = "Warfarin",
                severity = InteractionSeverity.MAJOR,
                description = "Increased risk of bleeding. Monitor INR closely and adjust warfarin dose as needed."
            ),
            // Moderate interaction example
            "ibuprofen-aspirin" to DrugInteraction(
                drug1Name = "Ibuprofen",
                drug2Name = "Aspirin",
                severity = InteractionSeverity.MODERATE,
                description = "May reduce the cardioprotective effect of aspirin. Consider alternative pain relief."
            ),
            // Major interaction
            "omeprazole-clopidogrel" to DrugInteraction(
                drug1Name = "Omeprazole",
                drug2Name = "Clopidogrel",
                severity = InteractionSeverity.MAJOR,
                description = "May reduce the effectiveness of clopidogrel. Consider using alternative PPI like pantoprazole."
            )
        )
    }
}
