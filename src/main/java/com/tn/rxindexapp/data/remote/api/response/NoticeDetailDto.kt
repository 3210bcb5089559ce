package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** One detail row of a notice (label/value). */
@Serializable
data class NoticeDetailDto(
    val label: String = "",
    val value: String = "",
)
