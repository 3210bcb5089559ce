package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

/**
 * A queue-lane payload whose entries may arrive as either `data` or `queue`.
 *
 * Both fields are decoded, and [entries] returns `data` unless it is empty, in which case it
 * falls back to `queue`.
 */
@Serializable
data class QueueBoardDto(
    val data: List<QueueEntryDto> = emptyList(),
    val queue: List<QueueEntryDto> = emptyList(),
    val cursor: String? = null,
) {
    /**
     * This getter has no backing field, so it is never serialized; `queue` is ignored whenever
     * `data` is non-empty.
     */
    val entries: List<QueueEntryDto>
        get() = data.ifEmpty { queue }
}
