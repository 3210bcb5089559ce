/*
 * Turns each stored catalogue JSON string into a SpecialtyCatalogue for the downstream collector,
 * so each upstream value produces exactly one emission.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSpecialtiesCollector(
    private val downstream: FlowCollector<SpecialtyCatalogue>,
    private val impl: PublicProfileRepositoryImpl,
) : FlowCollector<String?> {
    // Missing, blank, unparsable or empty catalogues fall back to the seed.
    override suspend fun emit(value: String?) =
        downstream.emit(
            value
                ?.takeIf { it.isNotBlank() }
                ?.let { runCatching {
                    // runCatching turns a parse failure into null, which then drops to SEED; a
                    // valid parse with zero items does too.
                    impl.json.decodeFromString(SpecialtyCatalogue.serializer(), it)
                }.getOrNull() }
                ?.takeIf { it.items.isNotEmpty() }
                ?: SpecialtyCatalogue.SEED,
        )
}
