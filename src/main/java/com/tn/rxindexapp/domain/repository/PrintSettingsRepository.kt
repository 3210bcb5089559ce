package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.api.response.PrintSettingsDto
import com.tn.rxindexapp.domain.model.PrintSettings
import kotlinx.coroutines.flow.Flow

/** The doctor's print settings. */
interface PrintSettingsRepository {

    /** Reactive print settings. */
    fun observeSettings(): Flow<PrintSettings>

    /** Saves [settings]. */
    suspend fun update(settings: PrintSettings)

    /**
     * Pulls the server's record and applies it.
     *
     * @param prefetched a record the caller already fetched, if any.
     * @return `true` if a record was applied.
     */
    suspend fun pull(prefetched: PrintSettingsDto? = null): Boolean
}
