package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.remote.api.OpenFdaApiService
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.MonographAccess
import com.tn.rxindexapp.domain.model.MonographSection
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.DrugRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Assembles detail-screen [DrugDetails] from the brand card ([BrandWithNames] from the catalogue)
 * for the catalogue fields, and the generic row ([GenericEntity]) for the clinical content
 * (indications, dosage, warnings, …). When the generic row has no monograph and the tier is
 * unverified, the generic detail is loaded first; clinical fields still empty after that are
 * filled from OpenFDA.
 */
class DrugRepositoryImpl(
    private val catalogueDao: CatalogueDao,
    private val openFdaApiService: OpenFdaApiService,
    private val catalogueSync: CatalogueSyncRepository,
    private val genericDetails: GenericDetailsRepository
) : DrugRepository {

    override fun getDrugDetails(drugId: String): Flow<DrugDetails> = flow {
        // A DB read can throw (corrupt / quota). Treat a failure as "no result" instead of
        // killing the stream.
        val brand = runCatching { catalogueDao.getBrandById(drugId) }.getOrNull()
        // A missing brand, or a failed read, completes the flow without emitting anything, so
        // collectors must handle an empty stream.
        if (brand == null) {
            return@flow
        }
        val generic = runCatching { catalogueDao.getGenericForBrand(drugId) }.getOrNull()
        val tierWithholds = catalogueSync.isUnverifiedTier()
        // The detail load runs only when there is a generic row, it lacks a monograph, and the
        // tier is unverified.
        var details = if (generic == null || generic.hasMonograph() || !tierWithholds) {
            // No generic row, a complete local monograph, or a verified tier: no detail load needed.
            buildDetails(
                brand,
                generic,
                monographAccess = MonographAccess.AVAILABLE,
                priceWithheld = tierWithholds
            )
        } else {
            // A LOADING snapshot goes out before the network load so the screen can show catalogue
            // fields at once; price stays withheld until the load reports the tier.
            emit(
                buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.LOADING,
                    priceWithheld = true
                )
            )
            // Every non-Loaded outcome keeps the catalogue rows as they are and only changes the
            // monograph state, with the price withheld.
            when (val outcome = genericDetails.load(generic.id, generic.row_version)) {
                is GenericDetailsOutcome.Loaded -> buildDetails(
                    brand.withDetails(outcome.details),
                    generic.withDetails(outcome.details),
                    monographAccess = outcome.details.profileComplete
                        .takeIf { it == false }
                        ?.let { MonographAccess.PROFILE_INCOMPLETE }
                        ?: MonographAccess.AVAILABLE,
                    priceWithheld = outcome.details.tier != "full"
                )
                GenericDetailsOutcome.Offline -> buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.OFFLINE,
                    priceWithheld = true
                )
                GenericDetailsOutcome.Throttled -> buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.THROTTLED,
                    priceWithheld = true
                )
                GenericDetailsOutcome.NotAvailable -> buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.NOT_AVAILABLE,
                    priceWithheld = true
                )
                GenericDetailsOutcome.Blocked -> buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.BLOCKED,
                    priceWithheld = true
                )
                is GenericDetailsOutcome.Failed -> buildDetails(
                    brand,
                    generic,
                    monographAccess = MonographAccess.FAILED,
                    priceWithheld = true
                )
            }
        }
        // On the load path this is the second emission, replacing the LOADING snapshot.
        emit(details)

        val monographState = details.monographAccess
        // Only AVAILABLE details are enriched, so offline, throttled, blocked and similar states
        // never reach OpenFDA.
        if (monographState == MonographAccess.AVAILABLE && details.hasGaps()) {
            // Enrichment failures are swallowed, and nothing is emitted when enrichment changes
            // nothing.
            runCatching { enrichWithOpenFda(details) }.getOrNull()?.let { enriched ->
                if (enriched != details) emit(enriched)
            }
        }
    }

    // Builds the clinical content from the generic row and the catalogue fields from the brand card.
    private fun buildDetails(
        brand: BrandWithNames,
        generic: GenericEntity?,
        monographAccess: MonographAccess,
        priceWithheld: Boolean
    ): DrugDetails {
        // Sections are separated by a blank line; an empty result becomes the placeholder that
        // enrichment later matches.
        val dosage = listOfNotNull(
            generic?.adult_dose?.nb(),
            generic?.child_dose?.nb()?.let { "Child: $it" },
            generic?.renal_dose?.nb()?.let { "Renal: $it" },
            generic?.administration?.nb()?.let { "Administration: $it" }
        ).joinToString("\n\n").ifBlank { "Please consult your healthcare professional for dosage information." }

        // With no generic row these lists are empty, which lets enrichment fill them from the
        // label.
        val warnings = listOfNotNull(
            generic?.contraindications?.nb()?.let { "Contraindications: $it" },
            generic?.precautions?.nb()?.let { "Precautions: $it" }
        )
        val doctorAdvice = listOfNotNull(
            generic?.interactions?.nb()?.let { "Interactions: $it" },
            generic?.pregnancy_lactation?.nb()?.let { "Pregnancy / Lactation: $it" }
        )
        // These mirror the dosage text as separate titled sections, using the same fields in the
        // same order.
        val dosageSections = listOfNotNull(
            generic?.adult_dose?.nb()?.let { MonographSection("Adult dose", it) },
            generic?.child_dose?.nb()?.let { MonographSection("Child dose", it) },
            generic?.renal_dose?.nb()?.let { MonographSection("Renal dose", it) },
            generic?.administration?.nb()?.let { MonographSection("Administration", it) }
        )
        val adviceSections = listOfNotNull(
            generic?.interactions?.nb()?.let { MonographSection("Interactions", it) },
            generic?.pregnancy_lactation?.nb()?.let { MonographSection("Pregnancy & lactation", it) }
        )
        // Adverse effects stay a single entry rather than being split into items.
        val sideEffects = generic?.adverse_effects?.nb()?.let { listOf(it) } ?: emptyList()

        // Arguments are positional, so their order must match the DrugDetails constructor.
        return DrugDetails(
            brand.id,
            brand.name.ifBlank { "Unknown" },
            brand.generic_name?.nb() ?: "Not available",
            true,
            brand.strength?.nb() ?: "N/A",
            brand.dosage_form?.nb() ?: "N/A",
            brand.manufacturer_name?.nb() ?: "Unknown",
            generic?.indications?.nb() ?: "Indications information is not available for this medicine.",
            dosage,
            warnings,
            null,
            "This information is intended for healthcare professionals only. Always read the label and use only as directed. If symptoms persist, consult your healthcare professional.",
            sideEffects,
            doctorAdvice,
            brand.price?.nb(),
            brand.pack_size?.nb(),
            generic?.mechanism_of_action?.nb(),
            dosageSections,
            adviceSections,
            monographAccess,
            // The price counts as withheld only when the tier withholds it and none is stored.
            priceWithheld && brand.price.isNullOrBlank()
        )
    }

    // OpenFDA label enrichment: look the label up by the first word of the generic name, flatten
    // the label sections into readable copy, and fill ONLY the fields the catalogue couldn't supply
    // (retail price / pack size / strength / form aren't on the label and are never overwritten).
    private suspend fun enrichWithOpenFda(base: DrugDetails): DrugDetails {
        // Only the first word of the generic name is queried, e.g. "Amoxicillin Trihydrate" looks
        // up "Amoxicillin"; a blank result returns the input unchanged.
        val genericQuery =
            base.genericName.takeIf { it != "Not available" }?.substringBefore(' ')?.trim()?.takeIf { it.isNotBlank() }
                ?: return base
        // Any response other than Success counts as no label, and an empty results list returns
        // the input unchanged, which the caller then skips emitting.
        val label = (openFdaApiService.getLabelByGenericName(genericQuery) as? ApiResponse.Success)?.data
        val result = label?.results?.firstOrNull() ?: return base

        // Emptiness is detected by exact match against the placeholder texts that buildDetails
        // writes, so changing either placeholder there silently stops enrichment of that field.
        val indicationsEmpty = base.indications == "Indications information is not available for this medicine."
        val dosageEmpty = base.dosage == "Please consult your healthcare professional for dosage information."

        val enrichedIndications = if (indicationsEmpty) {
            result.indicationsAndUsage.humanizeJoined(base.indications)
        } else {
            base.indications
        }
        val enrichedDosage = if (dosageEmpty) {
            result.dosageAndAdministration.humanizeJoined(base.dosage)
        } else {
            base.dosage
        }

        // Fill only what's still empty so curated content always wins.
        val enrichedWarnings = base.warnings.ifEmpty { result.collectWarnings() }
        val enrichedSideEffects = base.sideEffects.ifEmpty { result.collectSideEffects() }
        val enrichedDoctorAdvice = base.doctorAdvice.ifEmpty { result.collectDoctorAdvice() }

        return base.copy(
            indications = enrichedIndications,
            dosage = enrichedDosage,
            warnings = enrichedWarnings,
            disclaimer = if (indicationsEmpty || dosageEmpty) {
                // Attribution once openFDA supplies indications or dosage.
                "Some clinical information sourced from openFDA. Do not rely on it to make medical decisions; " +
                    "always consult your healthcare professional."
            } else {
                base.disclaimer
            },
            sideEffects = enrichedSideEffects,
            doctorAdvice = enrichedDoctorAdvice
        )
    }
}
