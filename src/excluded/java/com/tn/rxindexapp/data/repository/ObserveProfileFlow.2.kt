/*
 * Wraps a raw JSON string flow so that each collection attaches a fresh ObserveProfileCollector,
 * turning stored strings into decoded profiles.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveProfileFlow(
    private val upstream: Flow<String?>,
    private val impl: PublicProfileRepositoryImpl,
) : Flow<PublicProfile?> {
    override suspend fun collect(collector: FlowCollector<PublicProfile?>) =
        upstream.collect(ObserveProfileCollector(collector, impl))
}
