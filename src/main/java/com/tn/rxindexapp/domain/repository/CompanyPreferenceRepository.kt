package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import kotlinx.coroutines.flow.Flow

/**
 * Boundary for the doctor's preferred drug companies and the boost switch.
 * See [CompanySaveResult].
 */
interface CompanyPreferenceRepository {
    /** Locally persisted selection + boost switch. */
    fun observe(): Flow<CompanyPreference>

    /** Local-only toggle of the boost switch. */
    suspend fun setBoostOn(on: Boolean)

    /** Stage a selection locally only — no server call. */
    suspend fun setCompanies(companies: List<PreferredCompany>)

    /** Drops the staged edits, rolling the selection back to the last synced one. */
    suspend fun discard()

    /** Push the staged selection to the server. */
    suspend fun save(): CompanySaveResult

    /**
     * Adopt the server's selection. Returns whether anything changed.
     */
    suspend fun pull(): Boolean

    /**
     * Persist a selection received from elsewhere, without a network call.
     * Returns whether the local selection changed.
     */
    suspend fun adopt(uuids: List<String>, updatedAt: Long?): Boolean
}
