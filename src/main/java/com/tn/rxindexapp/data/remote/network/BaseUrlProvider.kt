package com.tn.rxindexapp.data.remote.network

import com.tn.rxindexapp.data.remote.api.ApiEndPoint
import java.net.URI

/**
 * Holds the API root every relative request resolves against. The JVM system property
 * `rxindex.baseUrl`, or else the environment variable `RXINDEX_BASE_URL`, pins it: a pinned
 * base URL is never replaced by the default or a fetched one.
 */
object BaseUrlProvider {
    private val pinnedUrl: String? =
        sanitize(System.getProperty("rxindex.baseUrl")) ?: sanitize(System.getenv("RXINDEX_BASE_URL"))

    val pinned: Boolean get() = pinnedUrl != null

    @Volatile
    var baseUrl: String = pinnedUrl ?: ApiEndPoint.DEFAULT_BASE_URL

    /**
     * Trims [url] and gives it a trailing slash, so relative paths append to it; null when it is
     * blank or not an http(s) address with a host.
     */
    fun sanitize(url: String?): String? {
        val trimmed = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val uri = runCatching { URI(trimmed) }.getOrNull() ?: return null
        if (uri.scheme?.lowercase() !in setOf("http", "https") || uri.host.isNullOrBlank()) return null
        return if (trimmed.endsWith("/")) trimmed else "$trimmed/"
    }
}
