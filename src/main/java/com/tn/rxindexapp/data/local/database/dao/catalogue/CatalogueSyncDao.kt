package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

/**
 * The write side of the local catalogue mirror: the upserts pages are applied
 * through, the transactional [applyPage], and the `sync_state` helpers.
 *
 * [applyPage] commits a whole page together with its sync state in one
 * transaction.
 */
@Dao
interface CatalogueSyncDao {

    /** Idempotent upsert of a page's manufacturer rows. */
    @Upsert
    suspend fun upsertManufacturers(rows: List<ManufacturerEntity>)

    /** Idempotent upsert of a page's generic rows. */
    @Upsert
    suspend fun upsertGenerics(rows: List<GenericEntity>)

    /** Idempotent upsert of a page's indication rows. */
    @Upsert
    suspend fun upsertIndications(rows: List<IndicationEntity>)

    /** Idempotent upsert of a page's brand rows. */
    @Upsert
    suspend fun upsertBrands(rows: List<BrandEntity>)

    /** Idempotent upsert of a page's indication↔generic junction rows. */
    @Upsert
    suspend fun upsertIndicationGenerics(rows: List<IndicationGenericEntity>)

    /** Idempotent upsert of a page's investigation-category rows. */
    @Upsert
    suspend fun upsertInvestigationCategories(rows: List<InvestigationCategoryEntity>)

    /** Idempotent upsert of a page's investigation rows. */
    @Upsert
    suspend fun upsertInvestigations(rows: List<InvestigationEntity>)

    /** Upserts the single-row sync state. App code goes through [applyPage]. */
    @Upsert
    suspend fun upsertSyncState(state: SyncStateEntity)

    /**
     * The catalogue version the locally cached rows were fetched at — `0L` on a
     * first run.
     */
    @Query("SELECT COALESCE((SELECT db_version FROM sync_state WHERE id = 0), 0)")
    suspend fun getDbVersion(): Long

    /** The pull walk's resume cursor, or `null` if none is stored. */
    @Query("SELECT cursor FROM sync_state WHERE id = 0")
    suspend fun getWalkCursor(): String?

    /**
     * The client's known server-side tier, or `null` if none is stored.
     */
    @Query("SELECT tier FROM sync_state WHERE id = 0")
    suspend fun getTier(): String?

    /** Records the server-side tier. */
    @Query("UPDATE sync_state SET tier = :tier WHERE id = 0")
    suspend fun setTier(tier: String)

    /** The last-known profile completeness, or `null` if none is stored. */
    @Query("SELECT profile_complete FROM sync_state WHERE id = 0")
    suspend fun getProfileComplete(): Boolean?

    /** Records the last-known profile completeness. */
    @Query("UPDATE sync_state SET profile_complete = :profileComplete WHERE id = 0")
    suspend fun setProfileComplete(profileComplete: Boolean?)

    /** Removes the named brands' rows from the FTS5 index. */
    @Query("INSERT INTO brand_fts(brand_fts, brand_id) SELECT 'delete', id FROM brands WHERE id IN (:brandIds)")
    suspend fun dropSearchRows(brandIds: List<String>)

    /** Inserts fresh FTS5 rows for the named brands from their current columns. */
    @Query(
        """
        INSERT INTO brand_fts (brand_id, brand_name, aliases, composition_names, manufacturer_name)
        SELECT b.id,
               b.name,
               COALESCE(b.aliases, ''),
               b.composition_names,
               COALESCE((SELECT m.name FROM manufacturers m WHERE m.id = b.manufacturer_id), '')
        FROM brands b
        WHERE b.id IN (:brandIds)
        """,
    )
    /**
     * Must follow dropSearchRows for the same ids, or a brand ends up with two FTS rows. A null
     * alias list and a missing manufacturer are indexed as empty text.
     */
    suspend fun insertSearchRows(brandIds: List<String>)

    /**
     * Ids of the brands that reference any of the changed [genericIds] or
     * [manufacturerIds] — the brands whose FTS rows must be rebuilt after a
     * generic or manufacturer change.
     */
    @Query(
        """
        SELECT id
        FROM brands
        WHERE EXISTS (
                SELECT 1
                FROM json_each(composition_names) AS j
                WHERE j.value IN (:genericIds)
              )
           OR manufacturer_id IN (:manufacturerIds)
        """,
    )
    /**
     * composition_names is read as a JSON array through json_each, and each element is compared
     * with the generic ids. A list left empty makes its IN clause match nothing.
     */
    suspend fun brandIdsDependingOn(genericIds: List<String>, manufacturerIds: List<String>): List<String>

    /** Deletes cached brand-detail rows of brands no longer visible to this client. */
    @Query("DELETE FROM brand_details WHERE brand_id NOT IN (SELECT id FROM brands WHERE is_visible = 1)")
    suspend fun dropStaleDetails()

    /** Deletes every cached brand-detail row. */
    @Query("DELETE FROM brand_details")
    suspend fun dropAllDetails()

    /** Deletes every indication↔generic link. */
    @Query("DELETE FROM indication_generics")
    suspend fun dropIndicationLinks()

    /**
     * Applies one page of catalogue rows in a single transaction, refreshes the
     * search index and the detail cache, then records [committedVersion],
     * [cursor], [tier] and [profileComplete] in the sync state.
     */
    @Transaction
    suspend fun applyPage(
        manufacturers: List<ManufacturerEntity>,
        generics: List<GenericEntity>,
        indications: List<IndicationEntity>,
        brands: List<BrandEntity>,
        indicationGenerics: List<IndicationGenericEntity>,
        investigationCategories: List<InvestigationCategoryEntity>,
        investigations: List<InvestigationEntity>,
        committedVersion: Long,
        cursor: String?,
        tier: String?,
        profileComplete: Boolean?,
    ) {
        upsertManufacturers(manufacturers)
        upsertGenerics(generics)
        upsertIndications(indications)
        upsertBrands(brands)
        upsertIndicationGenerics(indicationGenerics)
        upsertInvestigationCategories(investigationCategories)
        upsertInvestigations(investigations)
        // Runs only after every upsert, because insertSearchRows reads the brand and manufacturer
        // rows as they stand, so a renamed manufacturer on this page is already in place when its
        // brands are re-indexed.
        refreshSearchIndex(manufacturers, generics, brands)
        // Follows upsertBrands because dropStaleDetails checks is_visible in brands, so brands
        // hidden by this page lose their details here.
        refreshDetailsCache(generics, tier)
        // Written last inside the transaction, so the version and cursor advance only together
        // with the rows; if any earlier step throws, everything rolls back and the walk resumes
        // from the previous cursor.
        upsertSyncState(
            SyncStateEntity(
                db_version = committedVersion,
                cursor = cursor,
                tier = tier,
                profile_complete = profileComplete,
            ),
        )
    }

    /**
     * Rebuilds the FTS rows of the page's brands and of the stored brands that
     * depend on the page's generics or manufacturers. A page without
     * manufacturer or generic rows skips the dependency lookup.
     */
    private suspend fun refreshSearchIndex(
        manufacturers: List<ManufacturerEntity>,
        generics: List<GenericEntity>,
        brands: List<BrandEntity>,
    ) {
        val dependentIds = when {
            // Both lists empty means no brand can depend on this page, so the query is skipped.
            manufacturers.isEmpty() && generics.isEmpty() -> emptyList()
            else -> brandIdsDependingOn(
                genericIds = generics.map { it.id },
                manufacturerIds = manufacturers.map { it.id },
            )
        }
        // Page brands [b1, b2] and dependents [b2, b3] give [b1, b2, b3], so b2 is rebuilt once.
        val affectedIds = (brands.map { it.id } + dependentIds).distinct()
        if (affectedIds.isEmpty()) return
        // Rebuild in chunks of 500 ids so each IN-list stays small.
        affectedIds.chunked(500).forEach { chunk ->
            dropSearchRows(chunk)
            // Each chunk is deleted before it is re-inserted, leaving one FTS row per brand. For
            // example, 1,200 ids run as chunks of 500, 500 and 200.
            insertSearchRows(chunk)
        }
    }

    /**
     * Drops every cached detail row when [tier] is known and not `"basic"`;
     * otherwise drops stale detail rows.
     */
    private suspend fun refreshDetailsCache(
        generics: List<GenericEntity>,
        tier: String?,
    ) {
        when {
            // The first matching branch wins, so a known non-"basic" tier clears every detail row
            // whether or not the page had generics. A null tier never does.
            tier != null && tier != "basic" -> dropAllDetails()
            // Reached for a "basic" or null tier; details of brands no longer visible are dropped
            // whether or not the page had generics.
            else -> dropStaleDetails()
        }
    }
}
