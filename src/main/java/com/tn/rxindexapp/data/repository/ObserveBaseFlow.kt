/*
 * Adapts a raw string flow into a profile flow by collecting upstream through a new
 * ObserveBaseCollector on every collect call.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBaseFlow(
    private val upstream: Flow<String?>,
    private val impl: PublicProfileRepositoryImpl,
) : Flow<PublicProfile?> {
    override suspend fun collect(collector: FlowCollector<PublicProfile?>) =
        upstream.collect(ObserveBaseCollector(collector, impl))
}
