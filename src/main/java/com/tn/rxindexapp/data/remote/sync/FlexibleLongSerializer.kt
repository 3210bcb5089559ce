/*
 * Decodes a Long that the server may send as a number or as a string; the descriptor reports it as
 * a LONG primitive.
 */
package com.tn.rxindexapp.data.remote.sync

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Reads a Long sent either as a JSON number (`12`, `12.0`) or as a string (`"12"`); writes a plain
 * number.
 */
object FlexibleLongSerializer : KSerializer<Long> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long {
        // Decoders that are not JSON decoders have no element tree, so they read a plain Long.
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeLong()
        val primitive = jsonDecoder.decodeJsonElement().jsonPrimitive
        // The element's content is parsed whatever its JSON type, so "12" gives 12. "12.7" fails
        // the Long parse and becomes 12 through toLong, which truncates toward zero. "abc" fails
        // both parses and throws.
        return primitive.longOrNull
            ?: primitive.doubleOrNull?.toLong()
            ?: throw IllegalArgumentException("Not a number: ${primitive.content}")
    }

    /**
     * Always writes a number, even when the value was read from a string.
     */
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
}
