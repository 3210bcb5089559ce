/*
 * Maps each raw JSON string to a profile via decode, where null, blank or undecodable input yields
 * PublicProfile.EMPTY rather than null.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBaseCollector(
    private val downstream: FlowCollector<PublicProfile?>,
    private val impl: PublicProfileRepositoryImpl,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) =
        downstream.emit(impl.decode(value))
}
