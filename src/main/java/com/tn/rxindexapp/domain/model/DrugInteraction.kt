package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

// ==================== Drug Interactions ====================

@Serializable
data class DrugInteraction(
    val medicine1: String,
    val medicine2: String,
    val severity: InteractionSeverity,
    val description: String,
)
