/*
 * Serves medicine data from three local DAOs: catalogue brands for search, lookup, alternatives,
 * counts and prices; a search-history table for recent queries and recently opened medicines; and
 * a saved-medicines table. Suspend reads wrap results in ApiResponse and turn any exception into
 * an Error with code -1. Observed flows replace an upstream failure with an empty or default
 * value. Most writes log and rethrow, but saveRecentMedicine and clearRecentMedicines only log.
 * Both searches share one pipeline: trim, build an FTS5 prefix match with ftsMatchQuery, run a
 * caller-chosen DAO query, then map rows to Medicine.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.SavedMedicineDao
import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.BrandWithNames
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity
import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.SavedMedicine
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.util.nowMillis
import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Medicine repository implementation backed by the local catalogue database.
 */
class MedicineRepositoryImpl(
    private val catalogueDao: CatalogueDao,
    private val searchHistoryDao: SearchHistoryDao,
    private val savedMedicineDao: SavedMedicineDao
) : MedicineRepository {

    companion object {
        private const val TAG = "MedicineRepositoryImpl"
        /**
         * Row cap passed to topBrands, so getAllMedicines returns at most 100 brands rather than
         * the whole catalogue.
         */
        private const val FREQUENT_SEED_LIMIT = 100
    }

    // ── Search ───────────────────────────────────────────────────

    /**
     * Searches catalogue brands. Queries of 3+ chars go through the indexed (FTS)
     * DAO query first and fall back to the plain search when that finds nothing.
     */
    override suspend fun searchMedicines(query: String) =
        search(query) { match, q ->
            if (match == null) catalogueDao.searchBrands(q)
            else catalogueDao.searchBrandsIndexed(match, q).ifEmpty { catalogueDao.searchBrands(q) }
        }

    /**
     * Prescribing search: like [searchMedicines], but uses the DAO queries that
     * take the [preferredManufacturerIds] into account.
     */
    override suspend fun searchMedicinesForPrescribing(
        query: String,
        preferredManufacturerIds: List<String>,
    ) = preferredCsv(preferredManufacturerIds).let { csv ->
        search(query) { match, q ->
            if (match == null) catalogueDao.searchBrandsPreferred(q, csv)
            else catalogueDao.searchBrandsIndexedPreferred(match, q, csv).ifEmpty {
                // Reached only when the indexed preferred query returns an empty list, so a short
                // or oddly tokenised FTS match still gets the plain preferred search.
                catalogueDao.searchBrandsPreferred(q, csv)
            }
        }
    }

    /**
     * Shared pipeline: trim → FTS5 match (3+ chars) → [rows] → map to [Medicine].
     * The two public searches differ only in which DAO query [rows] invokes.
     */
    private suspend fun search(
        query: String,
        rows: suspend (match: String?, query: String) -> List<BrandWithNames>,
    ): ApiResponse<List<Medicine>> {
        return try {
            val trimmed = query.trim()
            // A blank or whitespace-only query returns Success with an empty list and never
            // reaches the DAO.
            if (trimmed.isNotBlank()) {
                // The match is null when the trimmed query is under three characters or has no
                // searchable token. For example, "pa" and "%%%" both give null and use the plain
                // query, while "Para 500" gives "para* 500*".
                val match = ftsMatchQuery(trimmed).takeIf { trimmed.length >= FTS_MIN_QUERY }
                val entities = rows(match, trimmed)
                val medicines = entities.map { it.toDomain() }
                Log.d("MedicineRepositoryImpl", "Medicine search results: ${medicines.size} items found")
                ApiResponse.Success(medicines)
            } else {
                ApiResponse.Success(emptyList())
            }
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to search medicines", e)
            // Code -1 marks a thrown exception, which keeps it apart from the 404 that
            // getMedicineById returns for a missing row.
            ApiResponse.Error(-1, e.message ?: "Failed to search medicines")
        }
    }

    override suspend fun getMedicineById(id: String): ApiResponse<Medicine> {
        return try {
            val entity = catalogueDao.getBrandById(id)
            if (entity != null) {
                ApiResponse.Success(entity.toDomain())
            } else {
                // A missing brand is an Error rather than an exception; observeRecentMedicines
                // relies on this through getDataOrNull to drop ids that no longer resolve.
                ApiResponse.Error(404, "Medicine not found")
            }
        } catch (e: Exception) {
            ApiResponse.Error(-1, e.message ?: "Failed to get medicine")
        }
    }

    override suspend fun getAllMedicines(): ApiResponse<List<Medicine>> {
        return try {
            val entities = catalogueDao.topBrands(FREQUENT_SEED_LIMIT)
            ApiResponse.Success(entities.map { it.toDomain() })
        } catch (e: Exception) {
            ApiResponse.Error(-1, e.message ?: "Failed to get medicines")
        }
    }

    // ── Saved Medicines ──────────────────────────────────────────

    override suspend fun saveMedicine(
        medicineId: String,
        brandName: String,
        genericName: String,
        strength: String,
        manufacturer: String
    ) {
        try {
            // The saved time comes from nowMillis at insert, not from the caller.
            savedMedicineDao.insert(
                SavedMedicineEntity(
                    medicineId = medicineId,
                    brandName = brandName,
                    genericName = genericName,
                    strength = strength,
                    manufacturer = manufacturer,
                    savedAt = nowMillis()
                )
            )
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to save medicine $medicineId", e)
            // Rethrown after logging, so the caller still sees the failure; this differs from the
            // ApiResponse style of the read methods.
            throw e
        }
    }

    override suspend fun unsaveMedicine(medicineId: String) {
        try {
            savedMedicineDao.delete(medicineId)
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to unsave medicine $medicineId", e)
            throw e
        }
    }

    override fun observeSavedMedicines(): Flow<List<SavedMedicine>> {
        return savedMedicineDao.observeAll()
            .map { it.map { entity -> entity.toDomain() } }
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe saved medicines", e)
                // After catch emits the empty list the flow completes, so later changes to the
                // table are not delivered to this collector.
                emit(emptyList())
            }
    }

    override suspend fun clearSavedMedicines() {
        try {
            savedMedicineDao.clearAll()
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to clear saved medicines", e)
            throw e
        }
    }

    override fun observeIsMedicineSaved(medicineId: String): Flow<Boolean> {
        return savedMedicineDao.observeIsSaved(medicineId)
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe saved state for $medicineId", e)
                // A failed observation reports the medicine as not saved and then ends the flow.
                emit(false)
            }
    }

    // ── Brand Alternatives ───────────────────────────────────────

    override suspend fun getBrandAlternatives(
        genericIngredient: String,
        excludeMedicineId: String
    ): ApiResponse<List<Medicine>> {
        return try {
            // A blank id short-circuits to an empty success. Alternatives are looked up by brand
            // id alone, through findAlternativesForBrand.
            if (excludeMedicineId.isBlank()) return ApiResponse.Success(emptyList())
            val alternatives = catalogueDao.findAlternativesForBrand(excludeMedicineId)
            ApiResponse.Success(alternatives.map { it.toDomain() })
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to find brand alternatives", e)
            ApiResponse.Error(-1, e.message ?: "Failed to find brand alternatives")
        }
    }

    // ── Recent Searches ──────────────────────────────────────────

    override suspend fun saveRecentSearch(query: String) {
        try {
            // Insert comes before the trim so that the new row counts toward the 20-row cap; the
            // oldest rows beyond 20 are removed.
            searchHistoryDao.insert(SearchHistoryEntity(query = query, timestamp = nowMillis()))
            searchHistoryDao.deleteOldestIfExceeds(20)
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to save recent search", e)
            throw e
        }
    }

    override suspend fun saveRecentMedicine(
        medicineId: String,
        name: String,
        genericName: String?,
        manufacturer: String?
    ) {
        try {
            // INSERT OR REPLACE: delete old entry if exists, then insert new one at top
            searchHistoryDao.deleteByMedicineId(medicineId)
            // The delete just before this insert keeps one history row per medicine, and the fresh
            // timestamp moves it to the newest position.
            searchHistoryDao.insert(
                SearchHistoryEntity(
                    query = name,
                    medicineId = medicineId,
                    medicineName = name,
                    genericName = genericName,
                    manufacturer = manufacturer,
                    timestamp = nowMillis()
                )
            )
            // Same 20-row cap as saveRecentSearch; plain text queries and medicine entries share
            // that budget.
            searchHistoryDao.deleteOldestIfExceeds(20)
        } catch (e: Exception) {
            // Failures here are logged and swallowed, unlike saveRecentSearch, so opening a
            // medicine never fails because history could not be written.
            Log.e("MedicineRepositoryImpl", "Failed to save recent medicine", e)
        }
    }

    /**
     * The limit applies to raw history rows, including text-only queries, so fewer than limit
     * medicines can come back. distinctBy keeps the first row seen per id. Each emission re-reads
     * every id from the catalogue, and ids that fail or are missing are dropped.
     */
    override fun observeRecentMedicines(limit: Int): Flow<List<Medicine>> {
        // Serve medicine entries (those with a medicineId), deduped by medicineId;
        // plain text queries in the same table are excluded.
        return searchHistoryDao.getRecentSearches(limit)
            .map { searches ->
                searches
                    .filter { it.medicineId != null }
                    .distinctBy { it.medicineId }
                    .mapNotNull { entry ->
                        getMedicineById(entry.medicineId!!).getDataOrNull()
                    }
            }
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe recent medicines", e)
                emit(emptyList())
            }
    }

    override suspend fun clearRecentMedicines() {
        try {
            // Clear the whole search history
            searchHistoryDao.clearAll()
        } catch (e: Exception) {
            // Logged only; the caller is not told that clearing failed.
            Log.e("MedicineRepositoryImpl", "Failed to clear recent medicines", e)
        }
    }

    override fun observeBrandCount(): Flow<Int> {
        return catalogueDao.observeActiveBrandCount()
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe brand count", e)
                // On failure the count reads as 0 and the flow ends.
                emit(0)
            }
    }

    // ── Dosage Form Counts ────────────────────────────────────────

    override fun observeDosageFormCounts(): Flow<Map<String, Int>> {
        // If two rows share a dosage form, associate keeps the last one's count.
        return catalogueDao.observeDosageFormCounts()
            .map { rows ->
                rows.associate { it.dosageForm to it.brandCount }
            }
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe DF counts", e)
                emit(emptyMap())
            }
    }

    // ── Manufacturers ────────────────────────────────────────────

    override fun observeManufacturerNames(): Flow<List<String>> {
        return catalogueDao.observeManufacturerNames()
            .catch { e ->
                Log.e("MedicineRepositoryImpl", "Failed to observe manufacturer names", e)
                emit(emptyList())
            }
    }

    // ── Prices ────────────────────────────────────────────────────

    override suspend fun brandPrices(brandIds: List<String>): Map<String, String> {
        // An empty id list returns at once without a DAO call.
        if (brandIds.isEmpty()) return emptyMap()
        return try {
            // Duplicate ids are removed before the query. Rows with a null price are dropped, so a
            // brand missing from the map means no known price.
            catalogueDao.brandPrices(brandIds.distinct()).mapNotNull { r -> r.price?.let { r.id to it } }.toMap()
        } catch (e: Exception) {
            Log.e("MedicineRepositoryImpl", "Failed to read brand prices", e)
            emptyMap()
        }
    }

}

/** Minimum query length for FTS. */
private const val FTS_MIN_QUERY = 3

/** True for characters kept inside an FTS5 token; everything else becomes a separator. */
private fun isSearchable(ch: Char): Boolean =
    ch.isLetterOrDigit() || (ch.code > 127 && !ch.isWhitespace())

/**
 * Builds an FTS5 `MATCH` expression from free-text [raw], turning every token into a prefix
 * term so partial words hit (`"parac"` → `parac*`, `"paracetamol 500"` →
 * `paracetamol* 500*`).
 *
 * Tokens are split on anything that is not a letter, digit, or non-ASCII character, then
 * lowercased. Returns null when the query carries no searchable token (e.g. only symbols),
 * so callers can bail.
 */
fun ftsMatchQuery(raw: String): String? {
    // Finished tokens in input order; current holds the run of searchable characters being built.
    val tokens = mutableListOf<String>()
    val current = StringBuilder()
    // Example: "Para-500mg, x" splits at '-', ',' and the space into "Para", "500mg" and "x".
    // Letters, digits and any non-ASCII character that is not whitespace stay inside a token.
    for (ch in raw) {
        if (isSearchable(ch)) {
            current.append(ch)
        } else if (current.isNotEmpty()) {
            tokens.add(current.toString())
            current.clear()
        }
    }
    // Flushes the last token when the input ends without a trailing separator.
    if (current.isNotEmpty()) tokens.add(current.toString())
    // Input made only of separators yields null, and search then falls back to the plain DAO
    // query.
    if (tokens.isEmpty()) return null
    // Tokens are lowercased and each gets '*', giving space-separated FTS5 prefix terms;
    // "Para-500mg, x" becomes "para* 500mg* x*".
    return tokens.joinToString(" ") { it.lowercase() + "*" }
}

/** Joins preferred IDs into the `,a,b,` CSV shape. */
fun preferredCsv(ids: List<String>): String =
    if (ids.isEmpty()) "" else ids.joinToString(",", prefix = ",", postfix = ",")

/** DB multi-field hit → domain [Medicine]. */
private fun BrandWithNames.toDomain(): Medicine = Medicine(
    id = id,
    name = name,
    genericName = generic_name,
    manufacturer = manufacturer_name,
    manufacturerId = manufacturer_uuid,
    form = dosage_form,
    strength = strength,
    price = price,
)

/** Persisted saved-medicine row → domain [SavedMedicine]. */
private fun SavedMedicineEntity.toDomain(): SavedMedicine = SavedMedicine(
    medicineId = medicineId,
    brandName = brandName,
    genericName = genericName,
    strength = strength,
    manufacturer = manufacturer,
    savedAt = savedAt,
)
