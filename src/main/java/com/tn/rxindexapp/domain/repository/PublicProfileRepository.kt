package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import kotlinx.coroutines.flow.Flow

/**
 * The doctor's public profile and the specialty catalogue it uses. [observeProfile] and
 * [observeBase] always give a profile, while [cached] may be null. [pull], [chooseSpecialty],
 * [save] and [uploadPhoto] report their outcome through the return value.
 */
interface PublicProfileRepository {

    /** Reactive public profile. */
    fun observeProfile(): Flow<PublicProfile>

    /** Synchronous read of the cached profile. */
    val cached: PublicProfile?

    /** Base profile reactively, without the specialty name joined. */
    fun observeBase(): Flow<PublicProfile>

    /** The specialty catalogue, reactively. */
    fun observeSpecialties(): Flow<SpecialtyCatalogue>

    /** Stores [profile]. */
    suspend fun update(profile: PublicProfile)

    /** Pulls the profile from the server; `true` on success. */
    suspend fun pull(): Boolean

    /** Refreshes the specialty catalogue. */
    suspend fun refreshSpecialties()

    /** Saves [profile] and reports the outcome. */
    suspend fun save(profile: PublicProfile): PublicProfileSaveResult

    /** Sets the specialty by catalogue [key], with [other] as free text. */
    suspend fun chooseSpecialty(key: String, other: String = ""): Boolean

    /** Uploads a profile photo, reporting progress through [onProgress]. */
    suspend fun uploadPhoto(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
        onProgress: (Float) -> Unit = {},
    ): PhotoUploadResult

    /** Repairs the specialty on the published profile. */
    suspend fun repairPublishedSpecialty()
}
