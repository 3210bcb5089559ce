package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.Dao
import androidx.room.Query
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import kotlinx.coroutines.flow.Flow

/**
 * Read access to the bundled specialties catalogue.
 */
@Dao
interface CatalogueDao {

    /**
     * Prefix search over normalized brand names. A query the brand FTS tokenizer
     * can express ([match] non-empty) goes through the brand_fts MATCH index and
     * re-checks the prefix in SQL; anything else falls back to a substring LIKE
     * scan. Results are ranked by name, brand id.
     */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites AS s
          LEFT JOIN forme AS u    ON s.forme_id = u.id
          LEFT JOIN generiques  AS g ON s.generique_id = g.id
          LEFT JOIN laboratoires AS m ON s.laboratoire_id = m.id
        WHERE CASE WHEN length(:match) > 0
                   THEN s.id IN (SELECT s2.id FROM card_specialites AS s2
                                   JOIN brand_fts ON brand_fts.rowid = s2.rowid
                                  WHERE brand_fts MATCH :match)
                          AND normalize_trigger(s.name) LIKE normalize_trigger(:query) || '%'
                   ELSE normalize_trigger(s.name) LIKE '%' || normalize_trigger(:query) || '%'
              END
        ORDER BY s.name, s.id
        LIMIT 50
        """,
    )
    /**
     * With an empty match only the ELSE branch runs, a substring scan anywhere in the name. With a
     * non-empty match the FTS hit must also start with the query, so a token hit in the middle of
     * the name is dropped. LIMIT 50 cuts the list and no total is returned.
     */
    suspend fun searchBrandsIndexed(match: String, query: String): List<BrandWithNames>

    /**
     * Tokenizer-inexpressible query ("400", ".", "%"): sequential LIKE scan
     * over normalized brand names.
     */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites AS s
          LEFT JOIN forme AS u    ON s.forme_id = u.id
          LEFT JOIN generiques  AS g ON s.generique_id = g.id
          LEFT JOIN laboratoires AS m ON s.laboratoire_id = m.id
        WHERE normalize_trigger(s.name) LIKE '%' || normalize_trigger(:query) || '%'
        ORDER BY s.name, s.id
        LIMIT 50
        """,
    )
    /**
     * Same columns, joins, order and 50-row cap as searchBrandsIndexed called with an empty match.
     */
    suspend fun searchBrands(query: String): List<BrandWithNames>

    /** Manufacturer-preference variant of [searchBrandsIndexed]; blank CSV = unweighted. */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites AS s
          LEFT JOIN forme AS u    ON s.forme_id = u.id
          LEFT JOIN generiques  AS g ON s.generique_id = g.id
          LEFT JOIN laboratoires AS m ON s.laboratoire_id = m.id
        WHERE CASE WHEN length(:match) > 0
                   THEN s.id IN (SELECT s2.id FROM card_specialites AS s2
                                   JOIN brand_fts ON brand_fts.rowid = s2.rowid
                                  WHERE brand_fts MATCH :match)
                          AND normalize_trigger(s.name) LIKE normalize_trigger(:query) || '%'
                   ELSE normalize_trigger(s.name) LIKE '%' || normalize_trigger(:query) || '%'
              END
        ORDER BY CASE WHEN ',' || :preferredCsv || ',' LIKE
                           '%,' || s.laboratoire_id || ',%' THEN 0 ELSE 1 END,
                 s.name, s.id
        LIMIT 50
        """,
    )
    /**
     * preferredCsv is wrapped in commas and matched against ",id,", so only whole ids match. With
     * "12,7", laboratoire_id 7 ranks first, but 1 does not. A null laboratoire_id makes the LIKE
     * null and falls to ELSE 1. The limit applies after this ordering, so preferred brands can
     * push others past 50.
     */
    suspend fun searchBrandsIndexedPreferred(
        match: String,
        query: String,
        preferredCsv: String,
    ): List<BrandWithNames>

    /** Weighted twin of [searchBrands]: the same substring scan, with brands from
     *  the manufacturers listed in [preferredCsv] ranked first. */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites AS s
          LEFT JOIN forme AS u    ON s.forme_id = u.id
          LEFT JOIN generiques  AS g ON s.generique_id = g.id
          LEFT JOIN laboratoires AS m ON s.laboratoire_id = m.id
        WHERE normalize_trigger(s.name) LIKE '%' || normalize_trigger(:query) || '%'
        ORDER BY CASE WHEN ',' || :preferredCsv || ',' LIKE
                           '%,' || s.laboratoire_id || ',%' THEN 0 ELSE 1 END,
                 s.name, s.id
        LIMIT 50
        """,
    )
    /**
     * Same whole-id CSV weighting and limit as searchBrandsIndexedPreferred, over the substring
     * scan only.
     */
    suspend fun searchBrandsPreferred(
        query: String,
        preferredCsv: String,
    ): List<BrandWithNames>

    /**
     * Null when no card has brandId. The LEFT JOINs keep a brand whose form, generic or
     * manufacturer row is missing, with those names null. price, pack_size and manufacturer_uuid
     * are not selected and stay null.
     */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength, g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites s
        LEFT JOIN forme u    ON s.forme_id = u.id
        LEFT JOIN generiques  g ON s.generique_id = g.id
        LEFT JOIN laboratoires m ON s.laboratoire_id = m.id
        WHERE s.id = :brandId
        LIMIT 1
        """,
    )
    suspend fun getBrandById(brandId: String): BrandWithNames?

    /**
     * Other brands with the same molecule, strength and dosage form. The
     * generique_id match keeps "same molecule" honest (strengths vary across
     * combinations and would not identify the molecule alone); requiring the
     * brand's own form means a "Clamoxyl syrup" card never lists "Clamoxyl
     * capsule" — that's a different formulation, not an alternative.
     */
    @Query(
        """
        SELECT DISTINCT b.id, b.name, u.name AS dosage_form, b.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites b
          JOIN card_specialites c ON c.generique_id = b.generique_id AND c.strength = b.strength
          LEFT JOIN forme u    ON b.forme_id = u.id
          LEFT JOIN generiques  g ON b.generique_id = g.id
          LEFT JOIN laboratoires m ON b.laboratoire_id = m.id
        WHERE c.id = :brandId
          AND b.id <> :brandId
          AND b.forme_id IS (SELECT forme_id FROM card_specialites WHERE id = :brandId)
        ORDER BY b.name, b.id
        """,
    )
    /**
     * A brand with a null generique_id or strength yields nothing, since the self-join equality is
     * never true for null. The form check uses IS, so form-less brands match each other. No limit.
     */
    suspend fun findAlternativesForBrand(brandId: String): List<BrandWithNames>

    /**
     * Null for an unknown brand or one without a generic; the inner join drops both.
     */
    @Query(
        """
        SELECT g.id, g.name
        FROM generiques g
        JOIN card_specialites s ON s.generique_id = g.id
        WHERE s.id = :brandId
        LIMIT 1
        """,
    )
    suspend fun getGenericForBrand(brandId: String): GenericEntity?

    // Same joined columns as [getBrandById] for a whole set of card ids at once.
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength, g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites s
        LEFT JOIN forme u    ON s.forme_id = u.id
        LEFT JOIN generiques  g ON s.generique_id = g.id
        LEFT JOIN laboratoires m ON s.laboratoire_id = m.id
        WHERE s.id IN (:ids)
        """,
    )
    /**
     * An empty list gives an empty result. Unknown ids are simply absent and rows come in database
     * order, so match results back by id.
     */
    suspend fun brandsByIds(ids: List<String>): List<BrandWithNames>

    /** Number of brands per dosage form, largest first. */
    @Query(
        """
        SELECT u.name AS dosageForm, COUNT(s.id) AS brandCount
        FROM card_specialites s
          JOIN forme u ON s.forme_id = u.id
        WHERE u.name IS NOT NULL
        GROUP BY u.id, u.name
        ORDER BY brandCount DESC, u.name
        """,
    )
    /**
     * Brands without a form are excluded by the inner join. Grouping by u.id keeps two forms
     * sharing a name as separate rows.
     */
    fun observeDosageFormCounts(): Flow<List<DosageFormCount>>

    /** Names of manufacturers that have at least one brand, alphabetically. */
    @Query(
        """
        SELECT DISTINCT m.name
        FROM laboratoires m
          JOIN card_specialites s ON s.laboratoire_id = m.id
        WHERE m.name IS NOT NULL
        ORDER BY m.name
        """,
    )
    /**
     * DISTINCT merges manufacturers that share a name. Manufacturers without a brand are excluded.
     */
    fun observeManufacturerNames(): Flow<List<String>>

    /**
     * Alphabetical by name then id, not ranked by any usage measure.
     */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength, g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites s
        LEFT JOIN forme u    ON s.forme_id = u.id
        LEFT JOIN generiques  g ON s.generique_id = g.id
        LEFT JOIN laboratoires m ON s.laboratoire_id = m.id
        ORDER BY s.name, s.id
        LIMIT :limit
        """,
    )
    suspend fun topBrands(limit: Int): List<BrandWithNames>

    /**
     * Counts every card row with no filter; same value as observeActiveBrandCount.
     */
    @Query("SELECT COUNT(*) FROM card_specialites")
    suspend fun activeBrandCount(): Int

    @Query("SELECT COUNT(*) FROM card_specialites")
    fun observeActiveBrandCount(): Flow<Int>

    /**
     * Unknown ids are absent; a brand with no recorded price comes back with a null price.
     */
    @Query("SELECT s.id, s.price FROM card_specialites s WHERE s.id IN (:brandIds)")
    suspend fun brandPrices(brandIds: List<String>): List<BrandPrice>

    /**
     * No join to brands, so manufacturers with no brand are included here, unlike
     * busiestManufacturers.
     */
    @Query(
        """
        SELECT m.id, m.name
        FROM laboratoires m
        WHERE normalize_trigger(m.name) LIKE '%' || normalize_trigger(:query) || '%'
        ORDER BY m.name
        LIMIT :limit
        """,
    )
    suspend fun searchManufacturers(query: String, limit: Int): List<ManufacturerRow>

    @Query("SELECT m.id, m.name FROM laboratoires m WHERE m.id IN (:ids)")
    suspend fun manufacturersByIds(ids: List<String>): List<ManufacturerRow>

    /** Manufacturers that have at least one brand. */
    @Query("SELECT COUNT(DISTINCT s.laboratoire_id) FROM card_specialites s")
    suspend fun activeManufacturerCount(): Int

    /** Manufacturers ordered by how many brands they have, most first. */
    @Query(
        """
        SELECT m.id, m.name
        FROM laboratoires m
          JOIN card_specialites s ON s.laboratoire_id = m.id
        GROUP BY m.id, m.name
        ORDER BY COUNT(s.id) DESC, m.name
        LIMIT :limit
        """,
    )
    /**
     * Only manufacturers with at least one brand appear. Equal counts are ordered by name.
     */
    suspend fun busiestManufacturers(limit: Int): List<ManufacturerRow>

    /**
     * Every brand whose generic is linked to [indicationId] through one of its
     * pathologies, for the indication catalogue sheet. Reuses the exact joined
     * columns [searchBrands] emits, so the pick callback resolves the full brand.
     * Sorted by name: the catalogue is an alphabetical browse.
     */
    @Query(
        """
        SELECT s.id, s.name, u.name AS dosage_form, s.strength,
               g.name AS generic_name, m.name AS manufacturer_name
        FROM card_specialites s
          LEFT JOIN forme u       ON s.forme_id = u.id
          LEFT JOIN generiques     g ON s.generique_id = g.id
          LEFT JOIN laboratoires   m ON s.laboratoire_id = m.id
        WHERE s.generique_id IN (
                SELECT DISTINCT pg.generics
                FROM popularity_pathology_generic pg
                JOIN lexicon_pathologies p ON p.id = pg.pathologies
                WHERE p.indicationId = :indicationId AND pg.generics IS NOT NULL
              )
        ORDER BY s.name, s.id
        """,
    )
    /**
     * Brands with a null generique_id never match. The pathology link goes through
     * lexicon_pathologies, unlike genericNamesForIndication.
     */
    fun observeBrandsForIndication(indicationId: String): Flow<List<BrandWithNames>>

    /** Every therapeutic area with a live count of the brands whose therapeutic
     *  label names it. */
    @Query(
        """
        SELECT i.id, i.name, i.slug, COUNT(s.id) AS generic_count
        FROM rx_cat_indications i
          LEFT JOIN card_specialites s ON s.therapeutic = i.name
        GROUP BY i.id, i.name, i.slug
        ORDER BY i.name
        """,
    )
    /**
     * COUNT(s.id) skips the null of an unmatched LEFT JOIN, so an area with no brands shows 0.
     * Matching is on exact name text. generic_count holds a brand count.
     */
    fun observeIndications(): Flow<List<IndicationWithCount>>

    /** One area's display name; null if the id is stale. */
    @Query("SELECT name FROM rx_cat_indications WHERE id = :indicationId LIMIT 1")
    suspend fun indicationName(indicationId: String): String?

    /** Distinct, non-blank names of the generics linked to [indicationId], alphabetically. */
    @Query(
        """
        SELECT DISTINCT g.name
        FROM popularity_pathology_generic pg
          JOIN generiques g ON g.id = pg.generics
          JOIN rx_cat_pathology_generic p ON p.generic_id = pg.generics
          JOIN rx_cat_pathologies pa ON pa.id = p.pathology_id
        WHERE pa.indication_id = :indicationId AND g.name IS NOT NULL AND g.name <> ''
        ORDER BY g.name
        """,
    )
    /**
     * A generic is listed only when it appears in both popularity_pathology_generic and
     * rx_cat_pathology_generic. An unknown id gives an empty list.
     */
    suspend fun genericNamesForIndication(indicationId: String): List<String>

}
