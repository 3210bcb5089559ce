package com.tn.rxindexapp.domain.model

/** What became of a request to add a medicine to the catalogue. */
sealed class MedicineRequestOutcome {
    /** The catalogue already holds it: the line links to this brand. */
    data class AlreadyExists(
        val brandUuid: String,
        val name: String,
        val strength: String?,
        val dosageForm: String?,
    ) : MedicineRequestOutcome()

    /** Filed under [requestId]; [queued] while it waits to be sent. */
    data class Filed(val requestId: String, val queued: Boolean) : MedicineRequestOutcome() {
        val pendingUpload: Boolean get() = queued
    }

    /** Nothing was filed. */
    data object Unavailable : MedicineRequestOutcome()
}
