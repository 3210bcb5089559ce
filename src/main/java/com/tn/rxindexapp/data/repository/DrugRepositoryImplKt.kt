/*
 * Helpers that merge synced backend details into cached catalogue rows, report when rows or
 * assembled details still lack content, and turn raw openFDA label sections into short warnings,
 * side-effect bullets and doctor-advice lists. Label text first passes through stripDenseHeaders.
 * It is then split into sentences either by toBulletPoints, which keeps several capped items, or
 * by humanizeSentence, which keeps only the first sentence.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.remote.api.response.OpenFdaLabelResult
import com.tn.rxindexapp.data.remote.sync.GenericDetailsDto
import com.tn.rxindexapp.domain.model.DrugDetails

/**
 * hasGaps compares indications and dosage to these exact strings, so changing their wording also
 * changes what counts as a gap.
 */
private const val DEFAULT_INDICATIONS =
    "Indications information is not available for this medicine."
private const val DEFAULT_DOSAGE =
    "Please consult your healthcare professional for dosage information."
private const val DEFAULT_DISCLAIMER =
    "This information is intended for healthcare professionals only. Always read the label " +
        "and use only as directed. If symptoms persist, consult your healthcare professional."
private const val OPENFDA_DISCLAIMER =
    "Some clinical information sourced from openFDA. Do not rely on it to make medical " +
        "decisions; always consult your healthcare professional."

/**
 * True when at least one monograph field of the row has non-blank content.
 */
internal fun GenericEntity.hasMonograph(): Boolean = listOf(
    indications,
    adult_dose,
    child_dose,
    renal_dose,
    administration,
    contraindications,
    precautions,
    pregnancy_lactation,
    interactions,
    adverse_effects,
    mechanism_of_action,
).any { !it.isNullOrBlank() }

/**
 * Fills a [GenericEntity] from backend-synced structured drug details. Every monograph field is
 * overwritten directly.
 */
internal fun GenericEntity.withDetails(d: GenericDetailsDto): GenericEntity = copy(
    indications = d.generic.indications,
    adult_dose = d.generic.adult_dose,
    child_dose = d.generic.child_dose,
    renal_dose = d.generic.renal_dose,
    administration = d.generic.administration,
    contraindications = d.generic.contraindications,
    precautions = d.generic.precautions,
    pregnancy_lactation = d.generic.pregnancy_lactation,
    interactions = d.generic.interactions,
    adverse_effects = d.generic.adverse_effects,
    mechanism_of_action = d.generic.mechanism_of_action,
)

/**
 * Takes price and pack size from the DTO brand with the same id and keeps every other field; with
 * no matching brand the row is returned unchanged.
 */
internal fun BrandWithNames.withDetails(d: GenericDetailsDto): BrandWithNames {
    val dto = d.brands.firstOrNull { it.id == id } ?: return this
    return copy(price = dto.price, pack_size = dto.pack_size)
}

/** True when any rich field is still defaulted/empty. */
internal fun DrugDetails.hasGaps(): Boolean =
    indications == DEFAULT_INDICATIONS ||
        dosage == DEFAULT_DOSAGE ||
        warnings.isEmpty() ||
        sideEffects.isEmpty()

/**
 * Trims and turns blank into null, e.g. "  x " gives "x" and "   " gives null.
 */
internal fun String.nb(): String? = trim().takeIf { it.isNotBlank() }

/**
 * Uses only the first entry of each of five sections, in this fixed order, cut to its first
 * sentence; missing or blank sections add nothing, so the result has zero to five items.
 */
internal fun OpenFdaLabelResult.collectWarnings(): List<String> = buildList {
    warnings.firstOrNull()?.takeIf { it.isNotBlank() }
        ?.let { add(humanizeSentence(it)) }
    doNotUse.firstOrNull()?.takeIf { it.isNotBlank() }
        ?.let { add(humanizeSentence(it)) }
    stopUse.firstOrNull()?.takeIf { it.isNotBlank() }
        ?.let { add(humanizeSentence(it)) }
    contraindications.firstOrNull()?.takeIf { it.isNotBlank() }
        ?.let { add(humanizeSentence(it)) }
    pregnancyOrBreastFeeding.firstOrNull()?.takeIf { it.isNotBlank() }
        ?.let { add(humanizeSentence(it)) }
}

/**
 * Only the first non-blank adverse-reactions entry is used, giving at most six bullets, or an
 * empty list when there is none.
 */
internal fun OpenFdaLabelResult.collectSideEffects(): List<String> =
    adverseReactions.firstOrNull { it.isNotBlank() }?.let { toBulletPoints(it, maxBullets = 6) }.orEmpty()

internal fun OpenFdaLabelResult.collectDoctorAdvice(): List<String> {
    val source = listOfNotNull(
        askDoctor.firstOrNull { it.isNotBlank() },
        askDoctorOrPharmacist.firstOrNull { it.isNotBlank() },
        precautions.firstOrNull { it.isNotBlank() },
        warningsAndCautions.firstOrNull { it.isNotBlank() },
        whenUsing.firstOrNull { it.isNotBlank() },
    )
    if (source.isEmpty()) return emptyList()
    // Each source gives up to three bullets, and duplicates across sources are dropped before the
    // cap of six; two full early sources can fill the list on their own.
    return source.flatMap { raw -> toBulletPoints(raw, maxBullets = 3) }.distinct().take(6)
}

/**
 * The first non-blank entry becomes up to five lines, each prefixed with a bullet; the fallback is
 * used when there is no entry or no fragment survives filtering.
 */
internal fun List<String>.humanizeJoined(fallback: String): String =
    firstOrNull { it.isNotBlank() }?.let { toBulletPoints(it, maxBullets = 5) }
        ?.joinToString("\n") { "\u2022 $it" }
        ?.takeIf { it.isNotBlank() }
        ?: fallback

private fun toBulletPoints(raw: String, maxBullets: Int): List<String> {
    val cleaned = raw.stripDenseHeaders()
    // Splits only where ., ! or ? and whitespace are followed by a capital or "(", so "e.g.
    // aspirin" stays whole; fragments outside 4 to 280 characters are dropped.
    return cleaned.split(Regex("(?<=[.!?])\\s+(?=[A-Z(])"))
        .map { it.trim().trimEnd(',', ';').trim() }
        .filter { it.length in 4..280 }
        .distinct()
        .take(maxBullets)
}

private fun humanizeSentence(raw: String): String {
    val cleaned = raw.stripDenseHeaders()
    // Splits at every sentence end regardless of what follows; if the first piece is blank, the
    // first 240 characters are used instead.
    return cleaned.split(Regex("(?<=[.!?])\\s+"))
        .firstOrNull()
        ?.trim()
        .orEmpty()
        .ifBlank { cleaned.take(240).trim() }
}

/**
 * Collapses whitespace, then drops a leading all-caps run of four or more characters that ends in a
 * colon or space, so "WARNINGS: Do not use" becomes "Do not use".
 */
private fun String.stripDenseHeaders(): String =
    replace(Regex("\\s+"), " ")
        .replace(Regex("^\\s*(?:[A-Z][A-Z0-9 /,&-]{3,})(?::|\\s+)"), "")
        .trim()
