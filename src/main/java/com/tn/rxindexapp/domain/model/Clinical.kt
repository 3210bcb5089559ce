package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * Structured clinical findings. Every field is optional and defaults to empty,
 * so an empty list simply means "nothing of this type is present".
 */
@Serializable
data class Clinical(
    val cc: List<String> = emptyList(),
    val oe: List<String> = emptyList(),
    val inv: List<String> = emptyList(),
    val dx: List<String> = emptyList(),
    val advice: List<String> = emptyList(),
    val vitals: Vitals = Vitals(),
    val vitalsFrom: String = "",
    val followUp: FollowUp = FollowUp()
) {
    /**
     * True only when every list, the vitals and the follow-up are empty; vitalsFrom is ignored, so
     * text there alone still counts as empty.
     */
    val isEmpty: Boolean
        get() = cc.isEmpty() && oe.isEmpty() && inv.isEmpty() && dx.isEmpty() && advice.isEmpty() && vitals.isEmpty() && followUp.isEmpty
}
