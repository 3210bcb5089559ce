/*
 * Decodes each raw profile JSON string from upstream through the repository's decode and forwards
 * the result downstream, once per upstream value.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveProfileCollector(
    private val downstream: FlowCollector<PublicProfile?>,
    private val impl: PublicProfileRepositoryImpl,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val profile = impl.decode(value)
        impl.cached = profile
        downstream.emit(profile)
    }
}
