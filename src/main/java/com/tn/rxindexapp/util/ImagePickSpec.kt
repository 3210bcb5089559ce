package com.tn.rxindexapp.util

/**
 * Limits for shrunkForUpload. maxBytes can still be exceeded once compressImage reaches its
 * smallest edge.
 */
class ImagePickSpec(
    /** Longest-edge cap, in pixels. */
    val maxEdge: Int,
    /** Encoded-size budget, in bytes. */
    val maxBytes: Int,
    /** Picker dialog title. */
    val title: String
) {
    companion object {
        /** Profile portrait. */
        val Avatar = ImagePickSpec(maxEdge = AVATAR_MAX_EDGE, maxBytes = AVATAR_MAX_BYTES, title = "Choose your photo")

        /** BMDC certificate image. */
        val Document = ImagePickSpec(maxEdge = 1600, maxBytes = 100_000, title = "Choose your BMDC certificate photo")
    }
}
