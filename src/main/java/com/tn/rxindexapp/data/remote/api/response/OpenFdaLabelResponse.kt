package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** openFDA drug-label search result; only the label sections the app reads are declared. */
@Serializable
data class OpenFdaLabelResponse(
    val results: List<OpenFdaLabelResult> = emptyList(),
)

/** One drug label. Each section is a list of text blocks; a missing section decodes empty. */
@Serializable
data class OpenFdaLabelResult(
    @SerialName("indications_and_usage") val indicationsAndUsage: List<String> = emptyList(),
    @SerialName("dosage_and_administration") val dosageAndAdministration: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    @SerialName("do_not_use") val doNotUse: List<String> = emptyList(),
    @SerialName("stop_use") val stopUse: List<String> = emptyList(),
    val contraindications: List<String> = emptyList(),
    @SerialName("pregnancy_or_breast_feeding") val pregnancyOrBreastFeeding: List<String> = emptyList(),
    @SerialName("adverse_reactions") val adverseReactions: List<String> = emptyList(),
    @SerialName("ask_doctor") val askDoctor: List<String> = emptyList(),
    @SerialName("ask_doctor_or_pharmacist") val askDoctorOrPharmacist: List<String> = emptyList(),
    val precautions: List<String> = emptyList(),
    @SerialName("warnings_and_cautions") val warningsAndCautions: List<String> = emptyList(),
    @SerialName("when_using") val whenUsing: List<String> = emptyList(),
)
