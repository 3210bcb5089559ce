/*
 * Serializable feedback body; id, title and message encode under their property names.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequestBody(
    val id: String,
    val title: String,
    val message: String,
)
