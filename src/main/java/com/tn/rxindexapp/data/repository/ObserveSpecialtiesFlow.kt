/*
 * Exposes a raw string flow as a catalogue flow, handing each upstream value to an
 * ObserveSpecialtiesCollector.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSpecialtiesFlow(
    private val upstream: Flow<String?>,
    private val impl: PublicProfileRepositoryImpl,
) : Flow<SpecialtyCatalogue> {
    /**
     * Each collect call builds its own collector, so separate subscribers never share one.
     */
    override suspend fun collect(collector: FlowCollector<SpecialtyCatalogue>) =
        upstream.collect(ObserveSpecialtiesCollector(collector, impl))
}
