package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.request.ChamberCreateRequest
import com.tn.rxindexapp.data.remote.api.request.ChamberPatchRequest
import com.tn.rxindexapp.data.remote.api.request.UpdateProfileRequest
import com.tn.rxindexapp.data.remote.api.response.DoctorProfileDto
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.firebase.DeviceTokenRepository
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.Verification
import com.tn.rxindexapp.domain.model.VerificationStatus
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.ProfilePushResult
import com.tn.rxindexapp.domain.repository.ProfileSyncResult
import com.tn.rxindexapp.util.logging.Log

import io.ktor.client.plugins.ClientRequestException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * [Prefs]-backed [DoctorProfileRepository]. The profile is persisted as a single
 * JSON blob and kept in sync with the server through [DoctorApi].
 */
internal class DoctorProfileRepositoryImpl(
    private val prefs: Prefs,
    private val doctorApi: DoctorApi,
    private val doctorSessionManager: DoctorSessionManager,
    private val deviceTokenRepository: DeviceTokenRepository,
    private val catalogueSyncDao: CatalogueSyncDao,
) : DoctorProfileRepository {

    /**
     * ignoreUnknownKeys lets blobs carrying extra fields still decode; encodeDefaults writes every
     * field, so a stored blob is complete.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val _verification = MutableStateFlow<Verification?>(null)

    // The persisted blob is the fallback; the in-memory value wins whenever it is set.
    override val verification: Flow<Verification?> =
        combine(prefs.verificationJson, _verification) { stored, live ->
            live ?: stored?.let { runCatching { json.decodeFromString(Verification.serializer(), it) }.getOrNull() }
        }.distinctUntilChanged()

    /**
     * Goes straight to setVerification, so no account-status change or default publish happens.
     */
    override suspend fun storeVerification(value: Verification) = setVerification(value)

    // Last profile read from or written to the persisted blob.
    @Volatile
    override var cached: DoctorProfile? = null
        internal set

    /**
     * Every emission also refreshes cached.
     */
    override fun observeProfile(): Flow<DoctorProfile> =
        prefs.doctorProfileJson.map { raw -> decode(raw).also { cached = it } }

    override suspend fun update(profile: DoctorProfile) {
        // Persisted before cached is set, so cached never holds a profile the blob lacks.
        prefs.setDoctorProfileJson(json.encodeToString(DoctorProfile.serializer(), profile))
        cached = profile
        // Local-only until pushed -- a pull during an in-flight push must not clobber it.
        unpushedLocalEdits = true
    }

    /**
     * Adopts the server's copy as the truth. [update] writes every change locally first,
     * so a pull must not wipe a not-yet-pushed edit; [unpushedLocalEdits] is set by the
     * edit and cleared here or once its push succeeds.
     */
    private suspend fun adoptFromServer(profile: DoctorProfile) {
        prefs.setDoctorProfileJson(json.encodeToString(DoctorProfile.serializer(), profile))
        cached = profile
        unpushedLocalEdits = false
    }

    override suspend fun reset() {
        prefs.setDoctorProfileJson(null)
        // Cached becomes EMPTY rather than null after a reset.
        cached = DoctorProfile.EMPTY
    }

    override val signedIn: Flow<Boolean> = doctorSessionManager.signedIn

    override suspend fun signOut() {
        // Best-effort push-token unregister *first* (a failure -- e.g. offline -- must not
        // block the sign-out), then revoke the refresh token server-side if we have one
        // (best-effort -- offline sign-out still clears locally), then drop the local
        // session + cached profile.
        runCatching { deviceTokenRepository.unregisterDeviceToken() }
            .onFailure { Log.w("DoctorProfileRepo", "Push token unregister failed; continuing sign-out: ${it.message}") }

        // The refresh token is read before clearSession runs below; the revoke is skipped when
        // there is none.
        doctorSessionManager.currentRefreshToken()?.let { refreshToken ->
            runCatching { doctorApi.logout(refreshToken) }
                .onFailure { Log.w("DoctorProfileRepo", "Server logout failed; clearing local session anyway: ${it.message}") }
        }
        doctorSessionManager.clearSession()
        clearLocalData()
        // Signal the identity change last, once the local state is gone.
        doctorSessionManager.onIdentityChanged()
    }

    /**
     * Also reset the default-publish flag, so the next signed-in account is published once by
     * default again.
     */
    override suspend fun clearLocalData() {
        _verification.value = null
        prefs.setVerificationJson(null)
        reset()
        unpushedLocalEdits = false
        prefs.setPublicProfileDefaultApplied(false)
    }

    private fun toDomain(dto: DoctorProfileDto): DoctorProfile {
        val mappedChambers = dto.chambers.map { chamberDto ->
            Chamber(
                id = chamberDto.id,
                name = chamberDto.name,
                address = chamberDto.address,
                phone = chamberDto.phone,
                hours = chamberDto.hours,
                district = chamberDto.district,
                visitFee = chamberDto.visitFee,
                followUpFee = chamberDto.followUpFee,
                reportFee = chamberDto.reportFee
            )
        }.ifEmpty { listOf(Chamber.EMPTY) }

        // Chambers are never empty here because ifEmpty supplies Chamber.EMPTY, so first() cannot
        // throw; a server-sent active id is taken as is.
        val activeId = dto.activeChamberId ?: mappedChambers.first().id

        return DoctorProfile(
            name = dto.name,
            degrees = dto.degrees,
            designation = dto.designation,
            bmdc = dto.bmdcNumber,
            institute = dto.institute,
            chambers = mappedChambers,
            activeChamberId = activeId
        )
    }

    /**
     * Pulls the server profile (or uses the one passed in) and adopts it together with
     * its verification summary. Reports whether the profile still lacks a name.
     */
    override suspend fun syncAfterSignIn(profile: DoctorProfileDto?): ProfileSyncResult {
        // Without an access token no request is made and the sync fails.
        doctorSessionManager.currentAccessToken() ?: return ProfileSyncResult.Failed

        return try {
            // A profile passed in avoids a second fetch.
            val dto = profile ?: doctorApi.getProfile()
            // Unpushed local edits must survive until pushed, so the server copy is only
            // adopted when there are none.
            if (!unpushedLocalEdits) adoptFromServer(toDomain(dto))
            // Verification and account status are adopted even while local edits are kept.
            adoptVerification(dto)
            // Synced(true) means the server profile still has a blank name.
            ProfileSyncResult.Synced(dto.name.isBlank())
        } catch (e: Exception) {
            ProfileSyncResult.Failed
        }
    }

    // Fetches the profile only when the one passed in carries no verification block.
    override suspend fun refreshVerification(profile: DoctorProfileDto?) {
        doctorSessionManager.currentAccessToken() ?: return
        if (profile?.verification != null) {
            adoptVerification(profile)
            return
        }
        // A failed fetch keeps the current verification.
        val dto = runCatching { doctorApi.getProfile() }
            .onFailure { Log.w("DoctorProfileRepo", "Verification refresh failed; keeping what we have: ${it.message}") }
            .getOrNull() ?: return
        adoptVerification(dto)
    }

    // Pushes name/degrees/designation/bmdc/institute from the saved profile and adopts the
    // echoed verification via [adoptVerification]. A 409 means the profile is locked.
    override suspend fun pushProfileFields(profile: DoctorProfile): ProfilePushResult {
        // With no session the push reports Saved without a request, and unpushedLocalEdits stays
        // set, so a later pull still keeps the local copy.
        doctorSessionManager.currentAccessToken() ?: return ProfilePushResult.Saved
        try {
            adoptVerification(
                doctorApi.updateProfile(
                    UpdateProfileRequest(
                        name = profile.name,
                        degrees = profile.degrees,
                        designation = profile.designation,
                        bmdcNumber = profile.bmdc,
                        institute = profile.institute,
                    )
                ),
            )
            // The saved profile makes the cached details stale, so drop them; a failure
            // here does not fail the save.
            runCatching { catalogueSyncDao.dropAllDetails() }
                .onFailure { Log.w("DoctorProfileRepo", "Could not drop the details cache after a profile save", it) }
            // The push succeeded (a failure above throws before this), so nothing is
            // left pending unless a newer edit replaced the pushed profile meanwhile.
            if (cached == profile) unpushedLocalEdits = false
            return ProfilePushResult.Saved
        } catch (e: ClientRequestException) {
            // Only a 409 means locked while pending; every other 4xx is Failed. On any failure
            // unpushedLocalEdits stays set.
            return if (e.response.status.value == 409) ProfilePushResult.LockedWhilePending else ProfilePushResult.Failed
        } catch (e: Exception) {
            return ProfilePushResult.Failed
        }
    }

    // Pushes the specialty key + free text together with the saved profile's fields.
    override suspend fun pushSpecialty(specialtyKey: String, specialtyOther: String): Boolean {
        doctorSessionManager.currentAccessToken() ?: return false
        // first() goes through observeProfile, so reading the profile also refreshes cached.
        val profile = observeProfile().first()
        try {
            adoptVerification(
                doctorApi.updateProfile(
                    UpdateProfileRequest(
                        name = profile.name,
                        degrees = profile.degrees,
                        designation = profile.designation,
                        bmdcNumber = profile.bmdc,
                        institute = profile.institute,
                        specialtyKey = specialtyKey,
                        specialtyOther = specialtyOther,
                    ),
                ),
            )
        } catch (e: Exception) {
            Log.w("DoctorProfileRepo", "Specialty push failed: ${e.message}")
            return false
        }
        // The request carried the whole saved profile, so nothing local is left unpushed.
        unpushedLocalEdits = false
        return true
    }

    // Edits landed in the local profile that the server has not yet accepted.
    // While set, [syncAfterSignIn] does not overwrite the local profile; see
    // [adoptFromServer]. Kept in memory only.
    @Volatile private var unpushedLocalEdits = false

    /**
     * Adopts the account status and verification [dto] carries and, on a verified read,
     * publishes the public profile once by default via [publishByDefault].
     */
    private suspend fun adoptVerification(dto: DoctorProfileDto) {
        // Compared case-insensitively; a missing or unknown status leaves the session's account
        // state as it was.
        when (dto.accountStatus?.uppercase()) {
            "INACTIVE" -> doctorSessionManager.markAccountBlocked(dto.blockReason)
            "ACTIVE" -> doctorSessionManager.markAccountActive()
            else -> {}
        }
        // A profile without a verification block leaves the current verification untouched, though
        // account status above is still applied.
        val ver = dto.verification ?: return
        // Any unrecognised status string maps to Unverified.
        val status = when (ver.status.uppercase()) {
            "VERIFIED" -> VerificationStatus.Verified
            "PENDING" -> VerificationStatus.Pending
            "REJECTED" -> VerificationStatus.Rejected
            else -> VerificationStatus.Unverified
        }
        // A missing public profile block counts as not visible, which makes a verified read try to
        // publish.
        val isVisible = dto.publicProfile?.isVisible() ?: false
        setVerification(
            Verification(
                status = status,
                rejectionReason = ver.rejectionReason,
                publicUrl = dto.publicProfile?.getProfileUrl(),
                publicProfileVisible = isVisible,
                hasCertificate = ver.hasCertificate,
                rejectedPendingApproval = ver.rejectedPendingApproval,
            )
        )
        // Default publishing happens only on a Verified read.
        if (status == VerificationStatus.Verified) publishByDefault(isVisible)
    }

    // No-op when the default was already applied; when the profile is already live the
    // flag is just recorded. Otherwise publishes once and mirrors the visibility. A failed
    // publish leaves the flag unapplied, so the next verified read retries.
    private suspend fun publishByDefault(isVisible: Boolean) {
        // The flag is persisted, so the default publish happens at most once across restarts;
        // clearLocalData resets it so the next account gets its own.
        if (prefs.getPublicProfileDefaultApplied()) return
        if (!isVisible) {
            runCatching { doctorApi.setPublicProfileVisible(true) }
                .onSuccess {
                    prefs.setPublicProfileDefaultApplied(true)
                    // Mirror is_visible so the panel doesn't show "unpublished" for a verified doctor.
                    _verification.value?.let { setVerification(it.copy(publicProfileVisible = true)) }
                }
                .onFailure {
                    Log.w("DoctorProfileRepo", "Couldn't publish the verified public profile; retrying next read: ${it.message}")
                }
            return
        }
        prefs.setPublicProfileDefaultApplied(true)
    }

    /**
     * The in-memory value goes first so the verification flow emits at once; the persisted copy is
     * the fallback after a restart.
     */
    private suspend fun setVerification(value: Verification) {
        _verification.value = value
        prefs.setVerificationJson(json.encodeToString(Verification.serializer(), value))
    }

    // -- Chambers push --------------------------------------------------------

    // Returns the chamber with the server-issued id, the chamber unchanged when signed
    // out, or null when the push fails.
    override suspend fun pushChamberCreated(chamber: Chamber): Chamber? {
        // Signed out, the chamber comes back with its local id and nothing is sent.
        doctorSessionManager.currentAccessToken() ?: return chamber
        return try {
            val dto = doctorApi.createChamber(
                ChamberCreateRequest(
                    // The local "default" id is not sent; the server assigns one.
                    id = chamber.id.takeIf { it != "default" },
                    name = chamber.name,
                    address = chamber.address,
                    phone = chamber.phone,
                    hours = chamber.hours,
                    district = chamber.district,
                    visitFee = chamber.visitFee,
                    followUpFee = chamber.followUpFee,
                    reportFee = chamber.reportFee,
                )
            )
            // Only the id comes from the response; the other fields stay as sent.
            chamber.copy(id = dto.id)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun pushChamberUpdated(chamber: Chamber): Boolean {
        // Signed out counts as success, so callers do not treat it as a failed push.
        doctorSessionManager.currentAccessToken() ?: return true
        return try {
            doctorApi.updateChamber(
                chamber.id,
                ChamberPatchRequest(
                    name = chamber.name,
                    address = chamber.address,
                    phone = chamber.phone,
                    hours = chamber.hours,
                    district = chamber.district,
                    visitFee = chamber.visitFee,
                    followUpFee = chamber.followUpFee,
                    reportFee = chamber.reportFee,
                )
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun pushChamberRemoved(id: String): Boolean {
        // The local "default" chamber never exists on the server.
        if (id == "default") return true
        doctorSessionManager.currentAccessToken() ?: return true
        return try {
            doctorApi.deleteChamber(id)
            true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun pushActiveChamber(id: String): Boolean {
        // The local "default" chamber is never sent as active.
        if (id == "default") return true
        doctorSessionManager.currentAccessToken() ?: return true
        return try {
            doctorApi.setActiveChamber(id)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Decodes the persisted blob, handling the legacy single-chamber schema as well as the current one.
     * Detects old blobs by the absence of the "chambers" field and rebuilds the struct.
     * A blank or unreadable blob falls back to EMPTY.
     */
    internal fun decode(raw: String?): DoctorProfile {
        // Null or blank storage means no profile has been saved yet.
        if (raw == null || raw.isBlank()) return DoctorProfile.EMPTY

        return runCatching {
            val root = json.parseToJsonElement(raw).jsonObject

            // Current layout with a chambers list
            if (root.containsKey("chambers")) {
                // Only the presence of "chambers" selects the layout; a current blob that fails to
                // decode yields EMPTY rather than a migration.
                json.decodeFromJsonElement(DoctorProfile.serializer(), root)
            } else {
                // Migrate the older single-chamber fields
                migrateLegacy(root)
            }
        }.getOrNull() ?: DoctorProfile.EMPTY
    }

    private fun migrateLegacy(root: JsonObject): DoctorProfile {
        // A missing key or JSON null gives "". A nested object or array throws, and decode turns
        // that into EMPTY.
        fun field(key: String): String = root[key]?.jsonPrimitive?.contentOrNull ?: ""

        // Same "default" id that pushChamberCreated omits and pushChamberRemoved and
        // pushActiveChamber skip.
        val defaultHandle = "default"
        val oldWorkplace = Chamber(
            id = defaultHandle,
            name = field("chamber"),
            address = field("address"),
            phone = field("phone"),
            hours = field("hours")
        )

        // Missing identity fields take EMPTY's values, unlike the chamber fields, which become "".
        val name = root["name"]?.jsonPrimitive?.contentOrNull ?: DoctorProfile.EMPTY.name
        val degrees = root["degrees"]?.jsonPrimitive?.contentOrNull ?: DoctorProfile.EMPTY.degrees
        val designation = root["designation"]?.jsonPrimitive?.contentOrNull ?: DoctorProfile.EMPTY.designation
        val bmdc = root["bmdc"]?.jsonPrimitive?.contentOrNull ?: DoctorProfile.EMPTY.bmdc
        val institute = root["institute"]?.jsonPrimitive?.contentOrNull ?: DoctorProfile.EMPTY.institute

        return DoctorProfile(
            name = name,
            degrees = degrees,
            designation = designation,
            bmdc = bmdc,
            institute = institute,
            chambers = listOf(oldWorkplace),
            activeChamberId = defaultHandle
        )
    }
}
