package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.request.AssistantCreateRequest
import com.tn.rxindexapp.data.remote.api.request.AssistantPatchRequest
import com.tn.rxindexapp.data.remote.api.request.FeedbackRequestBody
import com.tn.rxindexapp.data.remote.api.response.AssistantDto
import com.tn.rxindexapp.data.remote.api.response.VerificationResponseDto
import com.tn.rxindexapp.domain.model.AssistantAccount
import com.tn.rxindexapp.domain.model.Verification
import com.tn.rxindexapp.domain.model.VerificationStatus
import com.tn.rxindexapp.domain.repository.DoctorAccountRepository
import java.util.UUID

/**
 * Network adapter for verification, public-profile, assistants, and feedback.
 *
 * **Thin mapper**: every fun simply calls the API client,
 * maps the DTO to a domain model, and returns null/false on any exception.
 * No caching / queueing / merging logic here.
 */
class DoctorAccountRepositoryImpl(
    private val doctorApi: DoctorApi,
) : DoctorAccountRepository {

    /**
     * A null here covers every failure, including network, parsing and mapping errors, so callers
     * cannot tell which step failed.
     */
    override suspend fun getVerification(): Verification? = try {
        doctorApi.getVerification().toDomain()
    } catch (_: Exception) { null }

    /**
     * The server's reply is mapped with status uppercased first, so a status of "pending" becomes
     * Pending, and any unknown string becomes Unverified.
     */
    override suspend fun requestVerification(bmdcNumber: String): Verification? = try {
        doctorApi.requestVerification(bmdcNumber).toDomain()
    } catch (_: Exception) { null }

    override suspend fun uploadCertificate(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): Verification? = try {
        // The bytes, file name and MIME type are passed through unchanged, and the returned
        // Verification reports hasCertificate as the server states it.
        doctorApi.uploadVerificationCertificate(bytes, fileName, mimeType).toDomain()
    } catch (_: Exception) { null }

    override suspend fun setPublicProfileVisible(visible: Boolean): Boolean = try {
        // Whatever the call returns is discarded, so success means only that no exception was
        // thrown.
        doctorApi.setPublicProfileVisible(visible)
        true
    } catch (_: Exception) { false }

    override suspend fun getAssistants(
        prefetched: List<AssistantDto>?,
    ): List<AssistantAccount>? = try {
        // Only a null prefetched list triggers a fetch. An empty list is non-null, so it is used
        // as is and yields an empty result without a network call.
        val dtos = prefetched ?: doctorApi.getAssistants().data
        dtos.map { it.toDomain() }
    } catch (_: Exception) { null }

    override suspend fun addAssistant(
        name: String?,
        phone: String,
        chamberId: String?,
        canCollectFees: Boolean?,
    ): AssistantAccount? = try {
        // A new random UUID is generated on every call, so two calls with identical arguments send
        // different assistant ids.
        doctorApi.createAssistant(
            AssistantCreateRequest(
                id = UUID.randomUUID().toString(),
                name = name,
                phone = phone,
                chamberId = chamberId,
                canCollectFees = canCollectFees,
            ),
        ).toDomain()
    } catch (_: Exception) { null }

    override suspend fun updateAssistant(
        id: String,
        name: String?,
        phone: String?,
        chamberId: String?,
        canCollectFees: Boolean?,
        accountStatus: String?,
    ): AssistantAccount? = try {
        // The id goes as a separate argument, apart from the patch body, and the server's returned
        // assistant goes through the same AssistantDto mapping that getAssistants uses.
        doctorApi.updateAssistant(
            id = id,
            body = AssistantPatchRequest(
                name = name,
                phone = phone,
                chamberId = chamberId,
                canCollectFees = canCollectFees,
                accountStatus = accountStatus,
            ),
        ).toDomain()
    } catch (_: Exception) { null }

    override suspend fun removeAssistant(id: String): Boolean = try {
        // As with the visibility toggle, the outcome depends only on whether deleteAssistant
        // throws.
        doctorApi.deleteAssistant(id)
        true
    } catch (_: Exception) { false }

    override suspend fun sendFeedback(
        submissionId: String,
        title: String,
        message: String,
    ): Boolean = try {
        // Unlike addAssistant, the id comes from the caller as submissionId, so a retry reuses the
        // same id only if the caller passes it again.
        doctorApi.postFeedback(
            FeedbackRequestBody(
                id = submissionId,
                title = title,
                message = message,
            ),
        )
        true
    } catch (_: Exception) { false }

    // ---- Mapping helpers ----------------------------------------------------

    private fun VerificationResponseDto.toDomain(): Verification =
        Verification(
            status = when (status.uppercase()) {
                "PENDING" -> VerificationStatus.Pending
                "VERIFIED" -> VerificationStatus.Verified
                "REJECTED" -> VerificationStatus.Rejected
                else -> VerificationStatus.Unverified
            },
            rejectionReason = rejectionReason,
            publicUrl = publicUrl,
            publicProfileVisible = publicProfileVisible,
            hasCertificate = hasCertificate,
            rejectedPendingApproval = rejectedPendingApproval,
        )

    /**
     * Each field is copied unchanged, unlike the verification mapping, which normalizes its status
     * string.
     */
    private fun AssistantDto.toDomain(): AssistantAccount =
        AssistantAccount(
            id = id,
            name = name,
            phone = phone,
            chamberId = chamberId,
            chamberName = chamberName,
            pending = pending,
            phoneVerified = phoneVerified,
            accountStatus = accountStatus,
            canCollectFees = canCollectFees,
            lastLoginAt = lastLoginAt,
        )
}
