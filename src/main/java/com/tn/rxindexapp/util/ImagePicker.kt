package com.tn.rxindexapp.util

/** Longest-edge cap for avatar images, in pixels. */
const val AVATAR_MAX_EDGE = 400

/** Hard cap on an avatar's encoded size (30 KB). */
const val AVATAR_MAX_BYTES = 30 * 1024

/**
 * Best MIME type for upload, keyed off the picked file's extension.
 */
fun imageMimeFor(fileName: String): String =
    when (fileName.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        else -> "image/jpeg"
    }

/**
 * Shrinks this image to [spec], returning the re-encoded JPEG payload.
 * Falls back to the original image when re-encoding fails
 * (unsupported format / undecodable input / codec failure).
 */
fun PickedImage.shrunkForUpload(spec: ImagePickSpec = ImagePickSpec.Avatar): PickedImage {
    val compressed = compressImage(bytes, spec.maxEdge, spec.maxBytes)
    return if (compressed != null) {
        // The output is always JPEG, so the name and MIME type are replaced whatever was picked.
        PickedImage(bytes = compressed, fileName = "photo.jpg", mimeType = "image/jpeg")
    } else {
        // The original bytes, name and type are kept, so the upload may exceed the spec's limits.
        this
    }
}
