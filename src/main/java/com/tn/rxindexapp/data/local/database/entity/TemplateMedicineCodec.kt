package com.tn.rxindexapp.data.local.database.entity

import com.tn.rxindexapp.domain.model.template.TemplateMedicine
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Encodes a template's medicine list as JSON text. Blank or undecodable text
 * reads back as an empty list.
 */
internal object TemplateMedicineCodec {
    /**
     * ignoreUnknownKeys lets stored text with extra fields still decode; encodeDefaults writes
     * default-valued fields too.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * An empty list is stored as "", which decode maps back to an empty list.
     */
    fun encode(medicines: List<TemplateMedicine>): String =
        if (medicines.isEmpty()) "" else json.encodeToString(
            ListSerializer(TemplateMedicine.serializer()),
            medicines,
        )

    fun decode(raw: String): List<TemplateMedicine> {
        if (raw.isBlank()) return emptyList()
        // Any decode failure yields an empty list.
        return runCatching {
            json.decodeFromString(ListSerializer(TemplateMedicine.serializer()), raw)
        }.getOrDefault(emptyList())
    }
}
