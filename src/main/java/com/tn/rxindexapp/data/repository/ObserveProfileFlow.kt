/*
 * Wraps a string flow so that collecting it yields decoded doctor profiles and updates the
 * repository's cached profile on every emission.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.DoctorProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveProfileFlow(
    private val source: Flow<String>,
    private val repository: DoctorProfileRepositoryImpl
) : Flow<DoctorProfile> {
    override suspend fun collect(collector: FlowCollector<DoctorProfile>) {
        // Each collect call starts a fresh collection of the source.
        source.collect(
            ObserveProfileCollector(collector, repository)
        )
    }
}
