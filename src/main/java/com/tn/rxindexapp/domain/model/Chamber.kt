/*
 * Serializable value holding a chamber's contact, schedule and optional fees; blank strings and
 * null fees mean unset.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Chamber(
    val id: String,
    val name: String = "",
    val address: String = "",
    val phone: String = "",
    val hours: String = "",
    val district: String = "",
    val visitFee: Int? = null,
    val followUpFee: Int? = null,
    val reportFee: Int? = null
) {
    /**
     * False only when every field except id and name is blank and every fee null; a fee of 0
     * counts.
     */
    val hasDetails: Boolean
        get() = address.isNotBlank() || phone.isNotBlank() || hours.isNotBlank() ||
                district.isNotBlank() || visitFee != null || followUpFee != null || reportFee != null

    companion object {
        const val LOCAL_ID = "default"
        val EMPTY = Chamber(id = LOCAL_ID)
        const val MAX_FEE = 1_000_000
    }
}
