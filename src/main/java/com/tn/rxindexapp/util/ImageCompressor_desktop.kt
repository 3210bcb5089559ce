/*
 * Re-encodes image bytes as a JPEG that fits a byte budget. compressImage decodes once with the
 * orientation applied, then scales the upright image down and passes each copy to encodeUnder,
 * which tries falling JPEG qualities. Any exception along the way yields null.
 */
package com.tn.rxindexapp.util

import kotlin.math.roundToInt
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.FilterMipmap
import org.jetbrains.skia.FilterMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.MipmapMode
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface

fun compressImage(bytes: ByteArray, maxEdge: Int, maxBytes: Int): ByteArray? = runCatching {
    decodeUpright(bytes).use { upright ->
        var edge = kotlin.math.min(maxEdge, maxOf(upright.width, upright.height))
        var out = encodeUnder(scaledTo(upright, edge), maxBytes)
        // Each pass shrinks the edge to three quarters, e.g. 1600 → 1200 → 900; the loop ends once
        // the output fits or the edge is 100 or less, so the result can still exceed maxBytes.
        while (out.size > maxBytes && edge > 100) {
            edge = edge * 3 / 4
            out = encodeUnder(scaledTo(upright, edge), maxBytes)
        }
        out
    }
}.getOrNull()

/** Decode and bake in the EXIF orientation. */
private fun decodeUpright(bytes: ByteArray): Image =
    Codec.makeFromData(Data.makeFromBytes(bytes)).use { codec ->
        val origin = codec.encodedOrigin
        // Orientations that turn the image by 90 degrees swap width and height, so the surface
        // takes the displayed size.
        val (sw, sh) = if (origin.swapsWidthHeight()) codec.height to codec.width else codec.width to codec.height
        codec.readPixels().use { pixels ->
            Image.makeFromBitmap(pixels).use { stored ->
                Surface.makeRasterN32Premul(sw, sh).use { surface ->
                    surface.canvas.clear(0xFFFFFFFF.toInt())
                    // Applying the orientation matrix before drawing makes the snapshot upright,
                    // so scaling can ignore EXIF.
                    surface.canvas.concat(origin.toMatrix(sw, sh))
                    surface.canvas.drawImage(stored, 0f, 0f)
                    surface.makeImageSnapshot()
                }
            }
        }
    }

private fun scaledTo(image: Image, edge: Int): Image {
    val longEdge = maxOf(image.width, image.height)
    // Images already within the edge come back unscaled.
    if (longEdge <= edge) return image
    val scale = edge.toFloat() / longEdge
    val w = (image.width * scale).roundToInt().coerceAtLeast(1)
    val h = (image.height * scale).roundToInt().coerceAtLeast(1)
    return Surface.makeRasterN32Premul(w, h).use { surface ->
        surface.canvas.drawImageRect(
            image,
            Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
            Rect.makeWH(w.toFloat(), h.toFloat()),
            FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR),
            null,
            false
        )
        surface.makeImageSnapshot()
    }
}

private fun encodeUnder(image: Image, maxBytes: Int): ByteArray {
    val qualities = intArrayOf(80, 65, 55, 45)
    var out = encodeJpeg(image, qualities[0])
    for (q in qualities.drop(1)) {
        // Lower qualities are tried only while the output is over budget; if quality 45 still
        // exceeds it, that result is returned.
        if (out.size <= maxBytes) break
        out = encodeJpeg(image, q)
    }
    return out
}

private fun encodeJpeg(image: Image, quality: Int): ByteArray {
    val data = image.encodeToData(EncodedImageFormat.JPEG, quality)
        ?: error("JPEG encode failed")
    return data.bytes
}
