@file:JvmName("PushEventKt")

package com.tn.rxindexapp.domain.push

/**
 * Parses a push payload into a typed [PushEvent]; null for anything unrecognised.
 */
fun pushEventFrom(data: Map<String, String>): PushEvent? = when (data["type"]) {
    "verification" -> PushEvent.VerificationChanged(
        status = data["status"],
        url = data["url"],
        reason = data["reason"],
    )
    "medicine_request" -> PushEvent.MedicineRequestChanged(
        status = data["status"],
        brandId = data["brandId"],
        reason = data["reason"],
    )
    else -> null
}
