package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.api.response.DoctorProfileDto
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.Verification
import kotlinx.coroutines.flow.Flow

/**
 * The local-first doctor store.
 */
interface DoctorProfileRepository {
    /**
     * Always emits a profile; [cached] is null until one has been read or written.
     */
    fun observeProfile(): Flow<DoctorProfile>

    /** Synchronous read of the cached profile. */
    val cached: DoctorProfile?

    /**
     * Stores the profile; sending its fields to the server is the separate pushProfileFields call.
     */
    suspend fun update(profile: DoctorProfile)

    /** Drop the cached profile (not the auth session). */
    suspend fun reset()

    /** True while an authenticated session exists. */
    val signedIn: Flow<Boolean>

    /** Local mirror of the doctor's verification state. */
    val verification: Flow<Verification?>

    /** Mirror a verification result into the local store. */
    suspend fun storeVerification(value: Verification)

    /**
     * Syncs the doctor profile after sign-in. Pass an already-fetched [profile]
     * to avoid a second round-trip; otherwise it is fetched.
     */
    suspend fun syncAfterSignIn(profile: DoctorProfileDto? = null): ProfileSyncResult

    /**
     * Re-reads the server verification state and mirrors it into the local
     * [verification] store. Pass an already-fetched [profile] to skip the
     * second round-trip; null queries.
     */
    suspend fun refreshVerification(profile: DoctorProfileDto? = null)

    /**
     * Separate from reset, which keeps the auth session, and from clearLocalData, which clears
     * cached doctor data.
     */
    suspend fun signOut()

    /** Clears every locally-cached doctor datum. */
    suspend fun clearLocalData()

    /** Push the local profile's fields to the server. */
    suspend fun pushProfileFields(profile: DoctorProfile): ProfilePushResult

    /** Push the specialty to the server. */
    suspend fun pushSpecialty(specialtyKey: String, specialtyOther: String): Boolean

    /**
     * Create [chamber] on the server; returns the server's copy.
     */
    suspend fun pushChamberCreated(chamber: Chamber): Chamber?
    suspend fun pushChamberUpdated(chamber: Chamber): Boolean
    /**
     * Takes only the chamber id, while create and update send a whole Chamber; only create returns
     * the server's copy.
     */
    suspend fun pushChamberRemoved(id: String): Boolean

    /** Set the active chamber on the server. */
    suspend fun pushActiveChamber(id: String): Boolean
}
