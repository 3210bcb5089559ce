package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

// ── Medicine Request responses ────────────────────────────────────────────

@Serializable
data class MedicineRequestBrandDto(
    val uuid: String,
    val name: String = "",
    val strength: String? = null,
    val dosage_form: String? = null
)
