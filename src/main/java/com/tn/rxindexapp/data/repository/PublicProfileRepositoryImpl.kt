package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.request.PublicProfileUpdateRequest
import com.tn.rxindexapp.data.remote.api.response.PublicProfileDto
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.Specialty
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import com.tn.rxindexapp.domain.repository.PhotoUploadResult
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileSaveResult
import com.tn.rxindexapp.util.logging.Log
import com.tn.rxindexapp.util.toE164
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.time.Clock

/**
 * Keeps the doctor's public profile in `Prefs` (an editable copy and the last
 * confirmed base) and syncs it with the RxIndex API: the photo, the specialty and
 * the specialty list.
 *
 * An uploaded photo gets a cache-busted URL that is new every attempt, so a retry
 * never shows a stale image.
 */
class PublicProfileRepositoryImpl(
    private val prefs: Prefs,
    private val doctorApi: DoctorApi,
    private val doctorSession: DoctorSessionManager,
    private val profileRepository: com.tn.rxindexapp.domain.repository.DoctorProfileRepository,
) : PublicProfileRepository {

    /** Ignores unknown keys when reading and writes default values too. */
    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Last profile written through [update]. */
    @Volatile
    private var cachedProfile: com.tn.rxindexapp.domain.model.PublicProfile? = null

    override val cached: com.tn.rxindexapp.domain.model.PublicProfile?
        get() = cachedProfile

    override fun observeProfile(): Flow<com.tn.rxindexapp.domain.model.PublicProfile> =
        prefs.publicProfileJson.map(::decode)

    override fun observeBase(): Flow<com.tn.rxindexapp.domain.model.PublicProfile> =
        prefs.publicProfileBaseJson.map(::decode)

    override fun observeSpecialties(): Flow<SpecialtyCatalogue> =
        prefs.specialtyCatalogueJson.map { raw ->
            runCatching {
                // Both a blank value and a decode error fall back to the seed catalogue.
                if (raw.isNullOrBlank()) SpecialtyCatalogue.SEED
                else json.decodeFromString(SpecialtyCatalogue.serializer(), raw)
            }.getOrDefault(SpecialtyCatalogue.SEED)
        }

    override suspend fun update(profile: com.tn.rxindexapp.domain.model.PublicProfile) {
        prefs.setPublicProfileJson(json.encodeToString(profile))
        // The cache is set only after the write returns, so a throwing write leaves it unchanged.
        cachedProfile = profile
    }

    override suspend fun pull(): Boolean {
        // When signed out, neither the fetch nor the account fill runs.
        if (doctorSession.currentAccessToken() == null) return false
        val dto = runCatching { doctorApi.getPublicProfile() }
            .onFailure { Log.w(TAG, "Public profile fetch failed; keeping the cached copy: ${it.message}") }
            .getOrNull()
        if (dto == null) {
            // Even without the public profile, an empty specialty may still be filled from the
            // account.
            adoptSpecialtyFromAccount()
            return false
        }
        val current = observeProfile().first()
        // Overlay the server copy on the cached profile, then fill an empty specialty
        // from the account.
        val merged = withSpecialtyFromAccount(merge(dto, current))
        // The merged profile is stored as both snapshots, so a draft field the server returns
        // differently is replaced.
        store(merged)
        return true
    }

    /**
     * When the public profile can't be fetched, fills an empty specialty from the
     * doctor's account. A specialty already picked is never overwritten.
     */
    private suspend fun adoptSpecialtyFromAccount() {
        val current = observeProfile().first()
        val filled = withSpecialtyFromAccount(current)
        // Nothing was filled, so neither snapshot is rewritten.
        if (filled.specialtyKey == current.specialtyKey) return
        // Write through the BASE too: a later save computes `specialtyChanged` by
        // comparing the draft against the local base — without persisting the adopted
        // key the diff would be permanent. No specialty push is needed: the account
        // read-back already matches this value.
        val base = observeBase().first().copy(
            specialtyKey = filled.specialtyKey,
            specialtyOther = filled.specialtyOther,
            specialtyLabel = filled.specialtyLabel,
            specialtyPending = filled.specialtyPending,
        )
        store(editable = filled, confirmed = base)
    }

    /**
     * Fills an empty specialty key from the doctor's account profile.
     * No-op when one is already chosen, when the read-back fails, or when the
     * account has none. The label prefers the account's, else the cached
     * catalogue's, else the current one.
     */
    private suspend fun withSpecialtyFromAccount(
        profile: com.tn.rxindexapp.domain.model.PublicProfile,
    ): com.tn.rxindexapp.domain.model.PublicProfile {
        // A key already chosen returns before any account read-back.
        if (profile.specialtyKey.isNotBlank()) return profile
        val me = runCatching { doctorApi.getProfile() }
            .onFailure { Log.w(TAG, "Specialty read-back failed; leaving it unset: ${it.message}") }
            .getOrNull()
        // A failed read-back or a blank account key leaves the profile as it is.
        val key = me?.specialtyKey?.takeIf { it.isNotBlank() } ?: return profile
        return profile.copy(
            specialtyKey = key,
            specialtyOther = me.specialtyOther.orEmpty().ifBlank { profile.specialtyOther },
            specialtyLabel = me.specialtyLabel?.takeIf { it.isNotBlank() }
                ?: observeSpecialties().first().labelFor(key).ifBlank { profile.specialtyLabel },
            specialtyPending = me.specialtyStatus.equals("PENDING", ignoreCase = true),
        )
    }

    override suspend fun refreshSpecialties() {
        val dto = runCatching { doctorApi.getSpecialties() }
            .onFailure { Log.w(TAG, "Specialty list fetch failed; keeping the cached one: ${it.message}") }
            .getOrNull() ?: return
        // An empty list keeps the previous catalogue rather than storing an empty one.
        if (dto.data.isEmpty()) return
        // Entries with blank keys are dropped, a blank label falls back to its key, and a blank
        // otherKey falls back to the seed's.
        val catalogue = SpecialtyCatalogue(
            items = dto.data
                .filter { it.key.isNotBlank() }
                .map { Specialty(key = it.key, label = it.label.ifBlank { it.key }) },
            otherKey = dto.otherKey.ifBlank { SpecialtyCatalogue.SEED.otherKey },
        )
        prefs.setSpecialtyCatalogueJson(json.encodeToString(catalogue))
    }

    override suspend fun save(
        profile: com.tn.rxindexapp.domain.model.PublicProfile,
    ): PublicProfileSaveResult {
        // 1. Local copy first, so the page reflects the edit even if the push fails.
        update(profile)
        // When signed out, the edit stays local and the base is left as it was.
        if (doctorSession.currentAccessToken() == null) return PublicProfileSaveResult.Failed
        // 2. `base` is the snapshot of the last confirmed fetch or push.
        val base = observeBase().first()

        // 3. Diff details against the confirmed server state.
        val detailsChanged =
            profile.bio != base.bio ||
                profile.publishedPhone != base.publishedPhone ||
                profile.publishedSpecialty != base.specialtyText ||
                profile.expertise != base.expertise ||
                profile.experienceYears != base.experienceYears
        // The specialty is pushed separately from the details.
        val specialtyChanged = profile.specialtyKey != base.specialtyKey ||
            profile.specialtyOther != base.specialtyOther

        // With no detail change the draft itself becomes the new base, after any specialty push.
        var confirmed = profile
        // 4. Push the details only when they changed — one profile PUT with just the changed fields.
        if (detailsChanged) {
            // Each field equal to the base is left null, so only the changed fields carry values.
            val request = PublicProfileUpdateRequest(
                bio = profile.bio.takeIf { it != base.bio },
                phoneE164 = profile.publishedPhone.takeIf { it != base.publishedPhone },
                phoneDisplay = profile.publishedPhoneDisplay.takeIf {
                    // The display form follows a change in the E.164 phone. A change to the
                    // display form alone is not sent.
                    profile.publishedPhone != base.publishedPhone
                },
                specialty = profile.publishedSpecialty.takeIf { it != base.specialtyText },
                expertise = profile.expertise.takeIf { it != base.expertise },
                experienceYears = profile.experienceYears.takeIf { it != base.experienceYears },
            )
            // If the PUT fails, this returns before any specialty push. The base is untouched, so
            // the next save diffs the same fields again.
            confirmed = runCatching { doctorApi.putPublicProfile(request) }
                .onFailure { Log.w(TAG, "Public profile save failed: ${it.message}") }
                .getOrNull()
                ?.let { merge(it, profile) } ?: return PublicProfileSaveResult.Failed
        }

        // 5. Push a changed specialty. On failure the base keeps the confirmed details
        //    but reverts the specialty fields to the last confirmed value, while the
        //    editable copy keeps the draft.
        if (specialtyChanged) {
            // Details already accepted by the server stay in the base even when the specialty push
            // fails.
            if (!profileRepository.pushSpecialty(profile.specialtyKey, profile.specialtyOther)) {
                confirmed = confirmed.copy(
                    specialtyKey = base.specialtyKey,
                    specialtyOther = base.specialtyOther,
                    specialtyLabel = base.specialtyLabel,
                )
                // Editable = `profile`: a re-save of the unpushed specialty must diff again.
                store(confirmed = confirmed, editable = profile)
                return PublicProfileSaveResult.SpecialtyFailed
            }
        }

        // Both snapshots become the confirmed profile, so the next save starts with no diff.
        store(confirmed)
        return PublicProfileSaveResult.Saved
    }

    override suspend fun chooseSpecialty(key: String, other: String): Boolean {
        val catalogue = observeSpecialties().first()
        val editable = observeProfile().first().copy(
            specialtyKey = key,
            specialtyOther = other,
            specialtyLabel = catalogue.labelFor(key),
            specialtyPending = false,
        )
        // Only the editable copy changes, so a later save still sees this key as different from
        // the base.
        update(editable)
        // The local choice is kept whatever the push returns.
        return profileRepository.pushSpecialty(key, other)
    }

    override suspend fun repairPublishedSpecialty() {
        if (doctorSession.currentAccessToken() == null) return
        val current = observeProfile().first()
        val wanted = current.publishedSpecialty
        // No PUT when the published line is blank or already matches the server's specialty text.
        if (wanted.isBlank() || wanted == current.specialtyText) return
        val dto = runCatching {
            doctorApi.putPublicProfile(PublicProfileUpdateRequest(specialty = wanted))
        }.onFailure {
            Log.w(TAG, "Specialty line repair failed; the page keeps its old line: ${it.message}")
        }.getOrNull() ?: return
        // The merged result becomes both the editable copy and the base.
        store(merge(dto, current))
    }

    override suspend fun uploadPhoto(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
        onProgress: (Float) -> Unit,
    ): PhotoUploadResult {
        if (doctorSession.currentAccessToken() == null) return PhotoUploadResult.Failed
        val dto = runCatching {
            doctorApi.uploadPublicProfilePhoto(bytes, fileName, mimeType, onProgress)
        }.onFailure { Log.w(TAG, "Photo upload failed: ${it.message}") }.getOrNull()
            ?: return PhotoUploadResult.Failed
        val url = dto.avatarUrl.orEmpty()
        // A blank avatar URL counts as a failure and leaves the stored profile untouched.
        if (url.isBlank()) return PhotoUploadResult.Failed

        // A fresh query per upload makes caches fetch the new bytes instead of
        // re-serving the old image under the same URL.
        val stamped = withCacheBuster(url, Clock.System.now().toEpochMilliseconds())

        // Only after the bytes are stored: persist the new URL.
        val current = observeProfile().first().copy(photoUrl = stamped)
        // Both snapshots receive the stamped URL.
        store(current)
        return PhotoUploadResult.Uploaded(stamped)
    }

    /** Writes the editable snapshot and the confirmed base; by default both are the same profile. */
    private suspend fun store(
        confirmed: com.tn.rxindexapp.domain.model.PublicProfile,
        editable: com.tn.rxindexapp.domain.model.PublicProfile = confirmed,
    ) {
        prefs.setPublicProfileJson(json.encodeToString(editable))
        prefs.setPublicProfileBaseJson(json.encodeToString(confirmed))
    }

    /** Appends a fresh cache-busting query parameter, dropping any earlier one. */
    private fun withCacheBuster(url: String, stamp: Long): String {
        val base = withoutCacheBuster(url)
        val separator = if ('?' in base) '&' else '?'
        return "$base${separator}$CACHE_BUSTER_KEY=$stamp"
    }

    /** Drops this app's cache-busting query so remote URLs can be compared. */
    private fun withoutCacheBuster(url: String): String {
        // URLs without the key come back unchanged. Example: "a?x=1&rxv=5" becomes "a?x=1", and
        // "a?rxv=5" becomes "a".
        if ("$CACHE_BUSTER_KEY=" !in url) return url
        val cleanQuery = url.substringAfter('?', "").split('&')
            .filterNot { it.startsWith("$CACHE_BUSTER_KEY=") }
            .joinToString("&")
        val base = url.substringBefore('?')
        return if (cleanQuery.isEmpty()) base else "$base?$cleanQuery"
    }

    /**
     * Keeps the cached cache-busted value only when it still denotes the SAME remote
     * photo. A stale cached value must not block a genuinely new upload URL, but the
     * app's purely local stamp must never make an unchanged server URL look dirty.
     */
    private fun keepCacheBusterFrom(cached: String, remote: String): String =
        if (
            cached.isNotBlank() &&
            withoutCacheBuster(cached) == withoutCacheBuster(remote)
        ) {
            cached
        } else {
            remote
        }

    /** A missing or undecodable snapshot means "no cached profile", not a crash. */
    internal fun decode(raw: String?): com.tn.rxindexapp.domain.model.PublicProfile =
        if (raw.isNullOrBlank()) com.tn.rxindexapp.domain.model.PublicProfile.EMPTY
        else runCatching {
            json.decodeFromString<com.tn.rxindexapp.domain.model.PublicProfile>(raw)
        }.getOrDefault(com.tn.rxindexapp.domain.model.PublicProfile.EMPTY)

    /**
     * Overlays the API response onto the cached value, field by field.
     *
     * A blank or missing remote value means "absent", not "clear the cached value".
     * A missing specialty label is looked up in the cached catalogue.
     */
    private suspend fun merge(
        dto: PublicProfileDto,
        into: com.tn.rxindexapp.domain.model.PublicProfile,
    ): com.tn.rxindexapp.domain.model.PublicProfile {
        // phonePublic is true only for an E.164 number, never for a display-only phone.
        val remotePhoneE164 = dto.phoneE164.orEmpty()
        // The resolved key, not the raw DTO key, drives the label lookup, so the label matches the
        // key actually stored.
        val remoteSpecialtyKey = dto.specialtyKey?.takeIf { it.isNotBlank() }
            ?: into.specialtyKey

        // Absent values never clear the cache: a blank string, an empty expertise list and
        // experienceYears of zero or less all keep the cached value.
        return into.copy(
            photoUrl = dto.avatarUrl?.let { keepCacheBusterFrom(into.photoUrl, it) } ?: into.photoUrl,

            specialtyKey = remoteSpecialtyKey,
            specialtyOther = dto.specialtyOther?.takeIf { it.isNotBlank() } ?: into.specialtyOther,
            specialtyLabel = dto.specialtyLabel?.takeIf { it.isNotBlank() }
                ?: observeSpecialties().first().labelFor(remoteSpecialtyKey).ifBlank {
                    into.specialtyLabel
                },
            specialtyPending = dto.specialtyStatus?.equals("PENDING", ignoreCase = true)
                ?: into.specialtyPending,
            specialtyText = dto.specialty?.takeIf { it.isNotBlank() } ?: into.specialtyText,

            city = dto.city?.takeIf { it.isNotBlank() } ?: into.city,

            // Prefer the E.164 number, then the display form, then the cached phone,
            // then the doctor's stored phone.
            phone = remotePhoneE164
                .ifBlank { dto.phoneDisplay.orEmpty() }
                .ifBlank { into.phone }
                .ifBlank { prefs.doctorPhone.first().orEmpty() },
            phonePublic = remotePhoneE164.isNotBlank(),

            bio = dto.bio?.takeIf { it.isNotBlank() } ?: into.bio,
            expertise = dto.expertise?.takeIf { it.isNotEmpty() } ?: into.expertise,
            experienceYears = dto.experienceYears?.takeIf { it > 0 }
                ?: into.experienceYears,
        )
    }

    private companion object {
        const val TAG = "PublicProfileRepo"
        /**
         * withoutCacheBuster matches on "rxv=". Renaming this key leaves stamps already stored
         * unrecognised, so stored and remote photo URLs stop comparing equal.
         */
        const val CACHE_BUSTER_KEY = "rxv"
    }
}

/**
 * The published phone in E.164 form when the pharmacy allows it, else empty —
 * so "do not publish" removes the phone, not just a flag the UI has to check.
 */
internal val PublicProfile.publishedPhone: String get() =
    if (phonePublic) toE164(phone) ?: "" else ""

/**
 * The human display of the published number (the pharmacy's own spacing, trimmed),
 * empty when nothing is listed.
 */
internal val PublicProfile.publishedPhoneDisplay: String get() =
    if (phonePublic) phone.trim() else ""

/**
 * The display specialty of the profile.
 */
internal val PublicProfile.publishedSpecialty: String get() = specialtyDisplay

private const val TAG = "PublicProfileRepo"
