/*
 * Stores print settings as a JSON string in local preferences and syncs them with the doctor API.
 * Observers read only the local copy; update saves locally, then pushes when a session token
 * exists, while pull overwrites the local copy with server or prefetched values. Enum fields cross
 * the API as their names.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.PrintSettingsDto
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.PrintPaperSize
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.PrintSpacePreset
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class PrintSettingsRepositoryImpl(
    private val prefs: Prefs,
    private val doctorApi: DoctorApi,
    private val doctorSession: DoctorSessionManager,
) : PrintSettingsRepository {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode; encodeDefaults writes
     * every field, including default-valued ones.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Blank or undecodable stored JSON yields PrintSettings.DEFAULT rather than an error.
     */
    override fun observeSettings(): Flow<PrintSettings> =
        prefs.printSettingsJson.map { raw ->
            if (raw.isNullOrBlank()) PrintSettings.DEFAULT
            else runCatching { json.decodeFromString(PrintSettings.serializer(), raw) }
                .getOrDefault(PrintSettings.DEFAULT)
        }

    override suspend fun update(settings: PrintSettings) {
        prefs.setPrintSettingsJson(json.encodeToString(PrintSettings.serializer(), settings))
        if (doctorSession.currentAccessToken() == null) return
        // Push failures are swallowed; the local save has already happened, so local and server
        // values can differ afterwards.
        runCatching { doctorApi.putPrintSettings(settings.toDto()) }
    }

    override suspend fun pull(prefetched: PrintSettingsDto?): Boolean {
        if (doctorSession.currentAccessToken() == null) return false
        // A prefetched DTO skips the network call; a failed fetch returns false and leaves local
        // settings unchanged.
        val dto = prefetched ?: runCatching { doctorApi.getPrintSettings() }.getOrNull() ?: return false
        val domain = dto.toDomain()
        prefs.setPrintSettingsJson(json.encodeToString(PrintSettings.serializer(), domain))
        return true
    }

    private fun PrintSettings.toDto() = PrintSettingsDto(
        headerOn = headerOn,
        footerOn = footerOn,
        topSpace = topSpace.name,
        bottomSpace = bottomSpace.name,
        paperSize = paperSize.name,
    )

    /**
     * Names are matched by uppercasing, so a lowercase name finds its uppercase entry; an
     * unrecognized name takes that field's default.
     */
    private fun PrintSettingsDto.toDomain() = PrintSettings(
        headerOn = headerOn,
        footerOn = footerOn,
        topSpace = spacePreset(topSpace, PrintSettings.DEFAULT.topSpace),
        bottomSpace = spacePreset(bottomSpace, PrintSettings.DEFAULT.bottomSpace),
        paperSize = PrintPaperSize.entries.firstOrNull { it.name == paperSize.uppercase() } ?: PrintSettings.DEFAULT.paperSize,
    )

    private fun spacePreset(raw: String, fallback: PrintSpacePreset): PrintSpacePreset =
        PrintSpacePreset.entries.firstOrNull { it.name == raw.uppercase() } ?: fallback
}
