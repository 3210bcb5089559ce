package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.api.response.AssistantDto
import com.tn.rxindexapp.domain.model.AssistantAccount
import com.tn.rxindexapp.domain.model.Verification

/**
 * Doctor-side account operations: the BMDC verification flow (request / upload
 * certificate), the discoverability toggle, the assistant account endpoints
 * (list / add / update / remove), and feedback.
 * Uploads take raw bytes + a MIME type — no Android types in the contract.
 */
interface DoctorAccountRepository {
    /**
     * All three verification calls return a nullable Verification, so callers handle null from
     * each. uploadCertificate takes raw bytes, a file name and a MIME type, so the caller reads
     * the file and picks the type before calling, keeping Android types out of this contract.
     */
    suspend fun getVerification(): Verification?
    suspend fun requestVerification(bmdcNumber: String): Verification?
    suspend fun uploadCertificate(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): Verification?
    suspend fun setPublicProfileVisible(visible: Boolean): Boolean

    /**
     * Lists the doctor's assistants. An already fetched [prefetched] list is
     * used instead of a network call; null fetches it.
     */
    suspend fun getAssistants(prefetched: List<AssistantDto>? = null): List<AssistantAccount>?

    /** Adds an assistant. */
    suspend fun addAssistant(name: String?, phone: String, chamberId: String?, canCollectFees: Boolean? = null): AssistantAccount?

    /**
     * Updates an assistant. [canCollectFees] and [accountStatus] are optional.
     */
    suspend fun updateAssistant(
        id: String,
        name: String?,
        phone: String?,
        chamberId: String?,
        canCollectFees: Boolean? = null,
        accountStatus: String? = null,
    ): AssistantAccount?

    suspend fun removeAssistant(id: String): Boolean

    /** Submits feedback. */
    suspend fun sendFeedback(
        submissionId: String,
        title: String,
        message: String,
    ): Boolean
}
