/*
 * Suspending function that pairs its two arguments in order, replacing each null with an empty
 * string.
 */
package com.tn.rxindexapp.data.local.datastore

val credentialNormalizer: suspend (String?, String?) -> Pair<String, String> = { u, p -> (u ?: "") to (p ?: "") }
