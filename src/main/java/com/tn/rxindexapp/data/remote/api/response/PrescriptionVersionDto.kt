/*
 * Decodes a single version number, which is 0 when the JSON omits it.
 */
package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

@Serializable
data class PrescriptionVersionDto(val version: Long = 0)
