/*
 * Keeps the doctor's preferred manufacturers as one JSON value in Prefs, holding an editable
 * companies list, a synced list, a boost flag and an update time. Every mutator reads the stored
 * value, copies it with one change and writes it back, so observe() emits each change. save()
 * sends the editable ids and stores the server's echo as the synced list. pull() and adopt()
 * replace both lists with remote ids resolved through the catalogue, but only when signed in and
 * the local copy is not dirty.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.response.PreferredManufacturersErrorDto
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.CompanySaveResult
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.nowMillis
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Offline-first preferred companies: the local copy is the source of truth and
 * the backend write is a best-effort echo. Edits that have not been synced yet
 * are never overwritten by pull() or adopt().
 */
class CompanyPreferenceRepositoryImpl(
    private val prefs: Prefs,
    private val catalogueDao: CatalogueDao,
    private val doctorApi: DoctorApi,
    private val doctorSession: DoctorSessionManager,
) : CompanyPreferenceRepository {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode, and encodeDefaults writes
     * default-valued fields too.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override fun observe(): Flow<CompanyPreference> =
        prefs.companyPreferenceJson.map { it.decode() }

    override suspend fun setBoostOn(on: Boolean) =
        write(current().copy(boostOn = on))

    /**
     * Duplicate ids keep their first occurrence before the cut to MAX_COMPANIES; for example, ids
     * [a, b, a, c] with a limit of 2 give [a, b].
     */
    override suspend fun setCompanies(companies: List<PreferredCompany>) =
        write(current().copy(companies = companies.distinctBy { it.id }.take(CompanyPreference.MAX_COMPANIES)))

    override suspend fun discard() {
        val now = current()
        // Roll the editable list back to the last synced one.
        write(now.copy(companies = now.synced))
    }

    override suspend fun save(): CompanySaveResult {
        if (doctorSession.currentAccessToken() == null) return CompanySaveResult.SignedOut
        val local = current()
        return try {
            val echo = doctorApi.putPreferredManufacturers(local.companies.map { it.id })
            // The server echo becomes the synced set; names are re-resolved
            // from the local list.
            val byId = local.companies.associateBy { it.id }
            // Echoed ids missing from the local list are dropped, and the synced list follows the
            // echo's order.
            val stored = echo.manufacturerUuids.mapNotNull(byId::get)
            // The value is re-read instead of reusing local, so edits made while the request ran
            // stay in companies; only synced and updatedAt change.
            write(
                current().copy(
                    synced = stored,
                    updatedAt = echo.updatedAt ?: nowMillis(),
                ),
            )
            CompanySaveResult.Saved
        } catch (e: ClientRequestException) {
            // A 422 whose body lists invalid ids returns Stale with those ids. An unreadable body
            // or an empty list falls through to Offline.
            if (e.response.status.value == STATUS_UNPROCESSABLE) {
                val invalid = runCatching { e.response.body<PreferredManufacturersErrorDto>() }
                    .getOrNull()?.invalidIds.orEmpty()
                if (invalid.isNotEmpty()) return CompanySaveResult.Stale(invalid)
            }
            Log.e(TAG, "Preferred companies rejected (${e.response.status.value})", e)
            CompanySaveResult.Offline
        } catch (e: Exception) {
            Log.e(TAG, "Preferred companies not sent", e)
            CompanySaveResult.Offline
        }
    }

    override suspend fun pull(): Boolean {
        doctorSession.currentAccessToken() ?: return false
        // Unsent local edits win.
        val local = current()
        if (local.dirty) return false
        // Any failure of the request, including a thrown exception, ends in false without touching
        // local data.
        val remote = runCatching { doctorApi.getPreferredManufacturers() }.getOrNull() ?: return false
        return adopt(remote.manufacturerUuids, remote.updatedAt)
    }

    override suspend fun adopt(uuids: List<String>, updatedAt: Long?): Boolean {
        doctorSession.currentAccessToken() ?: return false
        val local = current()
        if (local.dirty) return false
        // Resolve names from the local catalogue; ids it doesn't know are
        // dropped, the order of the given ids is kept.
        val names = catalogueDao.manufacturersByIds(uuids).associate { it.id to it.name }
        val resolved = uuids.mapNotNull { id -> names[id]?.let { PreferredCompany(id, it) } }
        // A non-empty remote list that the catalogue cannot resolve at all is refused, so it never
        // clears the local list. An empty remote list is adopted as empty.
        if (uuids.isNotEmpty() && resolved.isEmpty()) return false
        // A missing remote time is stored as 0.
        write(local.copy(companies = resolved, synced = resolved, updatedAt = updatedAt ?: 0L))
        return true
    }

    /**
     * Takes only the first emission, a single snapshot of the stored JSON.
     */
    private suspend fun current(): CompanyPreference = prefs.companyPreferenceJson.first().decode()

    private suspend fun write(pref: CompanyPreference) =
        prefs.setCompanyPreferenceJson(json.encodeToString(CompanyPreference.serializer(), pref))

    /**
     * A null, blank or undecodable value falls back to CompanyPreference.EMPTY rather than
     * throwing.
     */
    private fun String?.decode(): CompanyPreference =
        this?.takeIf { it.isNotBlank() }
            ?.let { runCatching { json.decodeFromString(CompanyPreference.serializer(), it) }.getOrNull() }
            ?: CompanyPreference.EMPTY

    private companion object {
        const val TAG = "CompanyPreference"
        const val STATUS_UNPROCESSABLE = 422
    }
}
