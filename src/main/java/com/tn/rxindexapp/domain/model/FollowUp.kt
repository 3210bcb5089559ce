package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * A structured follow-up block. `whenKey` is the key of the timeframe chip;
 * `note`/`date` are display strings.
 */
@Serializable
data class FollowUp(
    val whenKey: String = "",
    val note: String = "",
    val date: String = "",
) {
    /** True when when/note/date are all blank. */
    val isEmpty: Boolean get() = whenKey.isBlank() && note.isBlank() && date.isBlank()
}
