package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.repository.legacy.LegacyPrescription
import com.tn.rxindexapp.domain.model.Prescription
import kotlinx.serialization.json.Json

/**
 * Encodes/decodes the whole [Prescription] as a single kotlinx-serialization JSON payload.
 *
 * Decoding is forward-tolerant: [migrateDiscriminators] bridges payloads whose sealed
 * discriminators still carry the `…dosing.` package prefix, and [LegacyPrescription]
 * bridges payloads in the legacy shape.
 */
object PrescriptionPayload {

    fun encode(prescription: Prescription): String =
        json.encodeToString(Prescription.serializer(), prescription)

    /** Null when the payload parses as neither the current nor the legacy shape. */
    fun decode(payload: String): Prescription? {
        // The inner return leaves decode on success; any failure, including one in the migrated
        // payload, falls through to the legacy shape.
        runCatching {
            return json.decodeFromString(Prescription.serializer(), migrateDiscriminators(payload))
        }
        return runCatching {
            // The legacy shape is decoded from the untouched payload, not the migrated one.
            json.decodeFromString(LegacyPrescription.serializer(), payload).toPrescription()
        }.getOrNull()
    }

    private val json = Json {
        // Payloads carrying fields this model lacks still decode.
        ignoreUnknownKeys = true
        // Default-valued fields are written out, so the payload never relies on the reader's
        // defaults.
        encodeDefaults = true
    }

    /** The package prefixes stripped from legacy discriminators. */
    private val LEGACY_DISCRIMINATOR_PREFIXES = listOf(
        "\"com.tn.rxindexapp.domain.model.dosing.Frequency.",
        "\"com.tn.rxindexapp.domain.model.dosing.TreatmentDuration.",
    )

    /**
     * Rewrites legacy subclass names (`…Frequency.MorningNoonNight`) to the bare
     * name (`MorningNoonNight`). No-op for current shapes.
     */
    private fun migrateDiscriminators(payload: String): String =
        LEGACY_DISCRIMINATOR_PREFIXES.fold(payload) { acc, prefix ->
            acc.replace(prefix, "\"")
        }
}
