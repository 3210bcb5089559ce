/*
 * A key and label pair that kotlinx.serialization can encode and decode.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Specialty(
    val key: String,
    val label: String,
)
