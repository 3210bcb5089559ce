package com.tn.rxindexapp.data.remote.api.response

import com.tn.rxindexapp.domain.model.AppNotice
import kotlinx.serialization.Serializable

/**
 * One notice.
 * - id        : notice identifier
 * - kind      : notice type; MESSAGE when omitted
 * - version   : version string for display (nullable)
 * - body/details : body text and list of detail rows (details is nullable)
 * - link      : link that may be omitted
 * - dismissible: true when omitted
 * - createdAt : publish time (nullable)
 * - endsAt    : expiry time (nullable)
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

/** Map a raw [NoticeDto] to a domain [AppNotice], or null if it is malformed:
 *  non-https link ⇒ no link; MESSAGE without title ⇒ drop; UPDATE without https link+version ⇒ drop. */
fun NoticeDto.toDomain(): AppNotice? {
    if (id.isBlank()) return null
    // Exact match only: any other value, including null or lowercase, is treated as a MESSAGE.
    val k = if (kind == "UPDATE") AppNotice.Kind.UPDATE else AppNotice.Kind.MESSAGE

    // Only https links are kept; anything else is dropped.
    val safeLink = link?.takeIf { it.url.startsWith("https://") }
        ?.let { AppNotice.Link(label = it.label.ifBlank { "Open" }, url = it.url) }

    if (k == AppNotice.Kind.MESSAGE && title.isBlank()) return null
    // Checks the filtered link, so an UPDATE whose link is not https is dropped as well.
    if (k == AppNotice.Kind.UPDATE && (safeLink == null || version.isNullOrBlank())) return null

    // A missing createdAt becomes 0, and details whose label and value are both blank are removed.
    return AppNotice(
        id = id,
        kind = k,
        title = title,
        body = body,
        details = (details ?: emptyList())
            .filter { it.label.isNotBlank() || it.value.isNotBlank() }
            .map { AppNotice.Detail(it.label, it.value) },
        link = safeLink,
        dismissible = dismissible,
        createdAt = createdAt ?: 0L,
        endsAt = endsAt,
        version = version,
    )
}
