package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * 공지 한 항목.
 * - id        : 공지 식별자
 * - kind      : 공지 종류. 생략되면 MESSAGE
 * - version   : 표시용 버전 문자열 (nullable)
 * - body/details : 본문과 세부 항목 목록 (details는 nullable)
 * - link      : 생략될 수 있는 링크
 * - dismissible: 생략되면 true
 * - createdAt : 게시 일시 (nullable)
 * - endsAt    : 만료 일시 (nullable)
 */
@Serializable
data class NoticeDto(
    val id: String = "",
    val kind: String = "MESSAGE",
    val version: String? = null,
    val title: String = "",
    val body: String = "",
    val details: List<NoticeDetailDto>? = null,
    val link: NoticeLinkDto? = null,
    val dismissible: Boolean = true,
    val createdAt: Long? = null,
    val endsAt: Long? = null,
)
