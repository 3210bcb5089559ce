package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** The feedback entry the server stored; absent keys take these defaults. */
@Serializable
data class FeedbackDto(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val createdAt: Long? = null,
)
