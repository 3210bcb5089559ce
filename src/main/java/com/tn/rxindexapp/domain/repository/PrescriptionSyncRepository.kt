package com.tn.rxindexapp.domain.repository

import kotlinx.coroutines.flow.StateFlow

/** Pushes locally stored prescriptions to the server. */
interface PrescriptionSyncRepository {
    /** Uploads pending prescriptions. */
    suspend fun sync(): SyncOutcome

    /** Number of prescriptions whose upload was refused. */
    val refusedUploads: StateFlow<Int>

    /** Resets sync state after sign-out. */
    suspend fun onSignedOut()
}
