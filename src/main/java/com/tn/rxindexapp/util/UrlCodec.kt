package com.tn.rxindexapp.util

import io.ktor.http.decodeURLPart
import io.ktor.http.encodeURLParameter

/**
 * Percent-encoding for query-parameter values, using Ktor's common `encodeURLParameter` /
 * `decodeURLPart`.
 */

/** Encode [value] for use as a query-parameter value (escapes `&`, `=`, `+`, spaces, non-ASCII…). */
fun encodeUrlComponent(value: String): String = value.encodeURLParameter(spaceToPlus = false)

/** Decode a percent-encoded query-parameter value. */
fun decodeUrlComponent(value: String): String = value.decodeURLPart()
