package com.tn.rxindexapp.data.remote.api

import io.ktor.client.content.ProgressListener

/**
 * Upload progress bridge for the public-profile photo upload; reports
 * the sent fraction when the total size is known.
 */
@Suppress("FunctionName")
internal fun PublicProfilePhotoProgressListener(progressCallback: (Float) -> Unit): ProgressListener = ProgressListener { sentBytes, totalBytes ->
    if (totalBytes != null && totalBytes > 0) {
        // Reports the sent fraction. For example, 250 of 1000 bytes gives 0.25. An unknown or zero
        // total reports nothing.
        progressCallback(sentBytes.toFloat() / totalBytes)
    }
}
