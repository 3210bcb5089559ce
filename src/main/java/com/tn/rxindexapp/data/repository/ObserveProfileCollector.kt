/*
 * Decodes each upstream value through the repository, stores it as the repository's cached
 * profile, and forwards it to the wrapped collector.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.DoctorProfile

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveProfileCollector<T>(
    private val collector: FlowCollector<DoctorProfile>,
    private val repository: DoctorProfileRepositoryImpl
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the value is not a String.
        val profile = repository.decode(value as String)
        repository.cached = profile
        collector.emit(profile)
    }
}
