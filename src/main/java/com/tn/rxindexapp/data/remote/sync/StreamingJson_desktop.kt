/*
 * Decodes an HTTP response body as JSON by reading its byte stream directly, so the body is never
 * first collected into one String.
 */
package com.tn.rxindexapp.data.remote.sync

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.InputStream
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

suspend fun <T> HttpResponse.decodeJsonStreaming(
    json: Json,
    deserializer: DeserializationStrategy<out T>
): T {
    val channel: ByteReadChannel = bodyAsChannel()
    // The channel is wrapped as a JVM InputStream because decodeFromStream only reads from
    // InputStream.
    val input: InputStream = channel.toInputStream()

    // use closes the stream once decoding finishes, including when decoding throws.
    return input.use {
        json.decodeFromStream(deserializer, it)
    }
}
