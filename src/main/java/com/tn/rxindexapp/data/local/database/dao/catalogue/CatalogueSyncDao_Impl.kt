/*
 * Writes catalogue rows (manufacturers, generics, indications, brands, indication links,
 * investigation categories and investigations) into local tables and keeps the catalogue's
 * sync_state row, its brand_search index and its details cache in step with them. Each upsert list
 * runs in its own transaction, whereas applyPage runs the interface's body, which receives all of
 * these lists together with the version, cursor, tier and profile flag, inside one transaction.
 * brandIdsDependingOn finds the brands that a generic or manufacturer change touches, and the
 * search helpers drop and rebuild brand_search rows for given brand ids. Writes go through
 * __execute or __executeIn.
 */
package com.tn.rxindexapp.data.local.database.dao.catalogue

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.tn.rxindexapp.data.local.database.dao.SyncStateInsertAdapter
import com.tn.rxindexapp.data.local.database.dao.SyncStateUpdateAdapter
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity
import kotlin.reflect.KClass

/**
 * The statements run against the tables RxIndexDatabase_Impl creates: the FTS4 search rows live in
 * brand_search (brand_id, name, generic, manufacturer), the details cache is generic_details_cache,
 * and the catalogue's sync state is the sync_state row [SyncStateEntity.SINGLETON_ID] (1), the row
 * applyPage writes and MIGRATION_9_10 seeds.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CatalogueSyncDao_Impl(
  __db: RoomDatabase,
) : CatalogueSyncDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfManufacturerEntity: EntityUpsertAdapter<ManufacturerEntity>

  private val __upsertAdapterOfGenericEntity: EntityUpsertAdapter<GenericEntity>

  private val __upsertAdapterOfIndicationEntity: EntityUpsertAdapter<IndicationEntity>

  private val __upsertAdapterOfBrandEntity: EntityUpsertAdapter<BrandEntity>

  private val __upsertAdapterOfIndicationGenericEntity: EntityUpsertAdapter<IndicationGenericEntity>

  private val __upsertAdapterOfInvestigationCategoryEntity: EntityUpsertAdapter<InvestigationCategoryEntity>

  private val __upsertAdapterOfInvestigationEntity: EntityUpsertAdapter<InvestigationEntity>

  private val __upsertAdapterOfSyncStateEntity: EntityUpsertAdapter<SyncStateEntity>
  init {
    this.__db = __db
    // Each entity gets an insert adapter and an update adapter, and upsert tries the insert first
    // and falls back to the update on a uniqueness conflict.
    this.__upsertAdapterOfManufacturerEntity = EntityUpsertAdapter<ManufacturerEntity>(ManufacturerInsertAdapter(), ManufacturerUpdateAdapter())
    this.__upsertAdapterOfGenericEntity = EntityUpsertAdapter<GenericEntity>(GenericInsertAdapter(), GenericUpdateAdapter())
    this.__upsertAdapterOfIndicationEntity = EntityUpsertAdapter<IndicationEntity>(IndicationInsertAdapter(), IndicationUpdateAdapter())
    this.__upsertAdapterOfBrandEntity = EntityUpsertAdapter<BrandEntity>(BrandInsertAdapter(), BrandUpdateAdapter())
    this.__upsertAdapterOfIndicationGenericEntity = EntityUpsertAdapter<IndicationGenericEntity>(IndicationGenericInsertAdapter(), IndicationGenericUpdateAdapter())
    this.__upsertAdapterOfInvestigationCategoryEntity = EntityUpsertAdapter<InvestigationCategoryEntity>(InvestigationCategoryInsertAdapter(), InvestigationCategoryUpdateAdapter())
    this.__upsertAdapterOfInvestigationEntity = EntityUpsertAdapter<InvestigationEntity>(InvestigationInsertAdapter(), InvestigationUpdateAdapter())
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(SyncStateInsertAdapter(), SyncStateUpdateAdapter())
  }

  /**
   * Each list is written in a transaction of its own, so a failure undoes that list's rows but not
   * lists written by earlier calls.
   */
  public override suspend fun upsertManufacturers(rows: List<ManufacturerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfManufacturerEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertGenerics(rows: List<GenericEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGenericEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertIndications(rows: List<IndicationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfIndicationEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertBrands(rows: List<BrandEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBrandEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertIndicationGenerics(rows: List<IndicationGenericEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfIndicationGenericEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertInvestigationCategories(rows: List<InvestigationCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfInvestigationCategoryEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertInvestigations(rows: List<InvestigationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfInvestigationEntity.upsert(_connection, rows)
  }

  public override suspend fun upsertSyncState(state: SyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSyncStateEntity.upsert(_connection, state)
  }

  public override suspend fun applyPage(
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
    // The interface's body runs inside one transaction.
    return performInTransactionSuspending(__db) {
      // A throw anywhere in the body rolls back every list and sync value this call wrote, so none
      // of them is committed unless all are.
      super@CatalogueSyncDao_Impl.applyPage(manufacturers, generics, indications, brands, indicationGenerics, investigationCategories, investigations, committedVersion, cursor, tier, profileComplete)
    }
  }

  public override suspend fun getDbVersion(): Long {
    // The scalar subquery gives NULL when row 1 is missing and COALESCE turns that into 0, so the
    // query returns one row with a number in either case.
    val _sql: String = "SELECT COALESCE((SELECT db_version FROM sync_state WHERE id = 1), 0)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives null when row 1 is missing or its cursor is NULL.
   */
  public override suspend fun getWalkCursor(): String? = __queryText("SELECT cursor FROM sync_state WHERE id = 1")

  public override suspend fun getTier(): String? = __queryText("SELECT tier FROM sync_state WHERE id = 1")

  /**
   * This is an UPDATE only, so if row 1 does not exist nothing is written and no error is raised.
   */
  public override suspend fun setTier(tier: String) {
    __execute("UPDATE sync_state SET tier = ? WHERE id = 1") { _stmt ->
      _stmt.bindText(1, tier)
    }
  }

  /**
   * Stored as 1, 0 or NULL: nonzero reads as true, and both a NULL value and a missing row give
   * null.
   */
  public override suspend fun getProfileComplete(): Boolean? {
    val _sql: String = "SELECT profile_complete FROM sync_state WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Boolean?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0).toInt() != 0
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setProfileComplete(profileComplete: Boolean?) {
    __execute("UPDATE sync_state SET profile_complete = ? WHERE id = 1") { _stmt ->
      val _tmp: Int? = profileComplete?.let { if (it) 1 else 0 }
      if (_tmp == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindLong(1, _tmp.toLong())
      }
    }
  }

  /**
   * brand_search is an FTS4 table with no unique key on brand_id, so calling insertSearchRows for
   * a brand that is still indexed adds a second row for it; these rows have to be dropped first.
   */
  public override suspend fun dropSearchRows(brandIds: List<String>) {
    __executeIn("DELETE FROM brand_search WHERE brand_id IN (", ")", brandIds)
  }

  /**
   * A brand that is no longer ACTIVE gets no row, so calling dropSearchRows and then this method
   * removes it from search.
   */
  public override suspend fun insertSearchRows(brandIds: List<String>) {
    // Same row shape as the seed in MIGRATION_16_17: active brands only, an inactive or missing
    // generic or manufacturer indexed as empty text.
    __executeIn("INSERT INTO brand_search(brand_id, name, generic, manufacturer) SELECT b.id, b.name, IFNULL(g.name, ''), IFNULL(m.name, '') FROM brands b LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE' LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE' WHERE b.status = 'ACTIVE' AND b.id IN (", ")", brandIds)
  }

  /**
   * Example: generics g1 and g2 with manufacturer m1 build "generic_uuid IN (?,?) OR
   * manufacturer_uuid IN (?)" and bind g1 and g2 to 1 and 2 and m1 to 3, so the generic ids must
   * be bound first to line up. Each brand comes back once even if it matches both lists, and
   * brands of any status are included.
   */
  public override suspend fun brandIdsDependingOn(genericIds: List<String>, manufacturerIds: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM brands WHERE generic_uuid IN (")
    val _inputSize: Int = genericIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") OR manufacturer_uuid IN (")
    val _inputSize_1: Int = manufacturerIds.size
    appendPlaceholders(_stringBuilder, _inputSize_1)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in genericIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        for (_item_1 in manufacturerIds) {
          _stmt.bindText(_argIndex, _item_1)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes cached details for every generic that is missing or not ACTIVE; details of active
   * generics stay.
   */
  public override suspend fun dropStaleDetails() {
    __execute("DELETE FROM generic_details_cache WHERE generic_id NOT IN (SELECT id FROM generics WHERE status = 'ACTIVE')") { }
  }

  /**
   * Empties the whole details cache, including the details of active generics.
   */
  public override suspend fun dropAllDetails() {
    __execute("DELETE FROM generic_details_cache") { }
  }

  /**
   * Removes every link between indications and generics.
   */
  public override suspend fun dropIndicationLinks() {
    __execute("DELETE FROM indication_generics") { }
  }

  /** Runs one write statement on a writable connection inside a transaction. */
  private suspend fun __execute(_sql: String, _bind: (SQLiteStatement) -> Unit) {
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _bind(_stmt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /** [__execute] for a statement whose one IN list takes [ids]. */
  private suspend fun __executeIn(_head: String, _tail: String, ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append(_head)
    // Example: three ids give the head, then "?,?,?", then the tail, and they are bound to
    // parameters 1 to 3 in list order.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(_tail)
    __execute(_stringBuilder.toString()) { _stmt ->
      var _argIndex: Int = 1
      for (_item in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
    }
  }

  /**
   * Returns the first column of the first row as text; a missing row and a NULL value both give
   * null, so callers cannot tell the two apart.
   */
  private suspend fun __queryText(_sql: String): String? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: String?
      if (_stmt.step() && !_stmt.isNull(0)) {
        _result = _stmt.getText(0)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converter is needed, because every column read or written here is plain text,
     * integer or boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
