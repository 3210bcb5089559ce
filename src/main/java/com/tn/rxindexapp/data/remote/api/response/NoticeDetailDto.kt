package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/** 공지 상세 한 줄 (라벨/값). */
@Serializable
data class NoticeDetailDto(
    val label: String = "",
    val value: String = "",
)
