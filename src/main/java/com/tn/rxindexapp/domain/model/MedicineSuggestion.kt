/*
 * Holds a suggested medicine term, optional details, creation time and sync flag.
 */
package com.tn.rxindexapp.domain.model

data class MedicineSuggestion(
    val id: Long = 0,
    val requestId: String = "",
    val term: String,
    val details: String? = null,
    val createdAt: Long,
    val synced: Boolean = false,
)
