/*
 * Pairs an interaction severity level with a title and detail text.
 */
package com.tn.rxindexapp.domain.model

data class SafetyAlert(
    val severity: InteractionSeverity,
    val title: String,
    val detail: String,
)
