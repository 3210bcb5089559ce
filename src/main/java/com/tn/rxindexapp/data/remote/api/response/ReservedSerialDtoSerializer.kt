/*
 * Reads a reserved serial that arrives as either a bare JSON primitive or an object, and always
 * writes it back in object form. Both directions go through a private surrogate whose generated
 * serializer handles the object shape.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Accepts the serial as a plain string or as an object `{serial, expiresAt}`.
 */
object ReservedSerialDtoSerializer : KSerializer<ReservedSerialDto> {

    /**
     * The descriptor describes the object shape, even though input may also be a bare primitive.
     */
    override val descriptor: SerialDescriptor = Surrogate.serializer().descriptor

    override fun deserialize(decoder: Decoder): ReservedSerialDto {
        // Formats other than JSON fall back to reading a plain string, leaving expiresAt null.
        val jsonDecoder = decoder as? JsonDecoder
            ?: return ReservedSerialDto(serial = decoder.decodeString(), expiresAt = null)
        return when (val el: JsonElement = jsonDecoder.decodeJsonElement()) {
            is JsonPrimitive -> ReservedSerialDto(serial = el.content, expiresAt = null)
            else -> {
                // An object without a serial key yields an empty serial instead of failing,
                // because of the surrogate's default.
                val surrogate = jsonDecoder.json.decodeFromJsonElement(Surrogate.serializer(), el)
                ReservedSerialDto(
                    serial = surrogate.serial,
                    expiresAt = surrogate.expiresAt,
                )
            }
        }
    }

    override fun serialize(encoder: Encoder, value: ReservedSerialDto) {
        encoder.encodeSerializableValue(
            Surrogate.serializer(),
            Surrogate(serial = value.serial, expiresAt = value.expiresAt),
        )
    }

    @Serializable
    private data class Surrogate(
        val serial: String = "",
        val expiresAt: String? = null,
    )
}
