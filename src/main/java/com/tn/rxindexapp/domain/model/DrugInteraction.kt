package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

// ==================== Drug Interactions ====================

@Serializable
data class DrugInteraction(
    val drug1Name: String,
    val drug2Name: String,
    val severity: InteractionSeverity,
    val description: String,
)
