/*
 * Builds the app's SQLite database on Room: it creates, drops and checks its 18 entity tables, and
 * gives out one lazily built DAO per data area. When Room opens the file, the delegate from
 * createOpenDelegate creates every table on a fresh database, drops FTS sync triggers before
 * migrations, and compares each table with the expected columns and indices. On open it also
 * starts the invalidation tracker. createInvalidationTracker lists the same table names so
 * observers hear about writes, and it watches the full-text table through its content shadow
 * table. Each DAO is built with `this`, so all of them share this database instance. A table
 * renamed or added must change in createAllTables, dropAllTables, onValidateSchema and the tracker
 * list together.
 */
package com.tn.rxindexapp.data.local.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.FtsTableInfo
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.tn.rxindexapp.data.local.database.dao.ClinicalTemplateDao
import com.tn.rxindexapp.data.local.database.dao.ClinicalTemplateDao_Impl
import com.tn.rxindexapp.data.local.database.dao.MedicineSuggestionDao
import com.tn.rxindexapp.data.local.database.dao.MedicineSuggestionDao_Impl
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao_Impl
import com.tn.rxindexapp.data.local.database.dao.QueueDao
import com.tn.rxindexapp.data.local.database.dao.QueueDao_Impl
import com.tn.rxindexapp.data.local.database.dao.SavedMedicineDao
import com.tn.rxindexapp.data.local.database.dao.SavedMedicineDao_Impl
import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao
import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao_Impl
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao_Impl
import com.tn.rxindexapp.data.local.database.dao.TemplateGroupDao
import com.tn.rxindexapp.data.local.database.dao.TemplateGroupDao_Impl
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao_Impl
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao_Impl
import com.tn.rxindexapp.data.local.database.dao.catalogue.GenericDetailsCacheDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.GenericDetailsCacheDao_Impl
import com.tn.rxindexapp.data.local.database.dao.catalogue.InvestigationDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.InvestigationDao_Impl
import kotlin.reflect.KClass

/**
 * The class-level suppression quiets unchecked-cast, deprecation and redundant-projection warnings
 * across the whole body, so new warnings of those three kinds added here will not show up in the
 * build either.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class RxIndexDatabase_Impl : RxIndexDatabase() {
  /**
   * Each DAO is wrapped in Kotlin's `lazy`, whose default mode is synchronized. The DAO is
   * therefore built once, on the first call to its accessor, even if several threads race on that
   * call, and every later call returns the same instance. Passing `this` ties the DAO to this
   * database, so its queries run on this database's connections and its writes reach this
   * database's invalidation tracker. The eleven fields that follow use the same pattern. Their
   * order does not matter, because none is built until asked for.
   */
  private val searchHistoryDaoLazy: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDao_Impl(this)
  }

  private val savedMedicineDaoLazy: Lazy<SavedMedicineDao> = lazy {
    SavedMedicineDao_Impl(this)
  }

  /**
   * Built on the first prescriptionDao() call. Reading the field during construction would not
   * build it early, because only `.value` triggers the lambda.
   */
  private val prescriptionDaoLazy: Lazy<PrescriptionDao> = lazy {
    PrescriptionDao_Impl(this)
  }

  private val medicineSuggestionDaoLazy: Lazy<MedicineSuggestionDao> = lazy {
    MedicineSuggestionDao_Impl(this)
  }

  private val serialPoolDaoLazy: Lazy<SerialPoolDao> = lazy {
    SerialPoolDao_Impl(this)
  }

  private val clinicalTemplateDaoLazy: Lazy<ClinicalTemplateDao> = lazy {
    ClinicalTemplateDao_Impl(this)
  }

  private val templateGroupDaoLazy: Lazy<TemplateGroupDao> = lazy {
    TemplateGroupDao_Impl(this)
  }

  private val catalogueDaoLazy: Lazy<CatalogueDao> = lazy {
    CatalogueDao_Impl(this)
  }

  private val catalogueSyncDaoLazy: Lazy<CatalogueSyncDao> = lazy {
    CatalogueSyncDao_Impl(this)
  }

  private val investigationDaoLazy: Lazy<InvestigationDao> = lazy {
    InvestigationDao_Impl(this)
  }

  private val genericDetailsCacheDaoLazy: Lazy<GenericDetailsCacheDao> = lazy {
    GenericDetailsCacheDao_Impl(this)
  }

  /**
   * The last DAO holder follows the same rule: nothing here runs until queueDao() is called, so a
   * database that never touches the queue never builds this object.
   */
  private val queueDaoLazy: Lazy<QueueDao> = lazy {
    QueueDao_Impl(this)
  }

  /**
   * Room uses the returned delegate every time it opens the database file. It creates tables on a
   * new file, drops them for a destructive reset, runs hooks around migrations and on open, and
   * decides whether the schema on disk is usable. The object keeps no state of its own; every hook
   * works only through the connection it is handed.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The three arguments are the schema version, 25, the identity hash, and a second legacy hash.
    // The identity hash is the same string written into room_master_table at the end of
    // createAllTables. At a later open, Room compares that stored hash with these two strings to
    // confirm the file was built for this schema. If the version stored in the file is lower than
    // 25, migrations must bring it up before validation.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(25,
        "158cd10abc4cbd37b996c76c468222e8", "d97a6dbd2d6cfe1ea29a651021f96e2e") {
      // Runs on a brand-new database and again after a destructive reset. It goes through
      // dropAllTables first in that case. Every statement uses IF NOT EXISTS, so running it
      // against a file that already has some of the tables does not fail on those tables. The
      // statements run in order, and each index comes right after its own table, because an index
      // cannot be created before the table it covers.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite hand out ids that are never reused. If the row with id 7 is
        // deleted, the next insert still gets 8 or higher. Only query and timestamp are required;
        // the four medicine columns may stay NULL for a search that did not resolve to a medicine.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT NOT NULL, `medicine_id` TEXT, `medicine_name` TEXT, `generic_name` TEXT, `manufacturer` TEXT, `timestamp` INTEGER NOT NULL)")
        // medicine_id is the whole primary key, so only one saved row per medicine id can exist. A
        // second insert of the same id either conflicts or replaces, depending on the DAO's
        // conflict setting.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_medicines` (`medicine_id` TEXT NOT NULL, `brand_name` TEXT NOT NULL, `generic_name` TEXT NOT NULL, `strength` TEXT NOT NULL, `manufacturer` TEXT, `saved_at` INTEGER NOT NULL, PRIMARY KEY(`medicine_id`))")
        // The DEFAULT clauses give row_version 0, dirty 1, deleted 0 and local_only 0. So an
        // insert that supplies only id, updated_at and payload produces a row with dirty = 1 and
        // the other three at 0. These defaults must match the default strings checked in
        // onValidateSchema, or validation fails on the next open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `prescriptions` (`id` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `payload` TEXT NOT NULL, `row_version` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 1, `deleted` INTEGER NOT NULL DEFAULT 0, `local_only` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `medicine_suggestions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request_id` TEXT NOT NULL DEFAULT '', `term` TEXT NOT NULL, `details` TEXT, `brand_name` TEXT, `generic_name` TEXT, `strength` TEXT, `dosage_form` TEXT, `created_at` INTEGER NOT NULL, `synced` INTEGER NOT NULL DEFAULT 0)")
        // A plain, non-unique index on synced, which speeds up queries that filter rows by their
        // synced value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_medicine_suggestions_synced` ON `medicine_suggestions` (`synced`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_medicine_suggestions_request_id` ON `medicine_suggestions` (`request_id`)")
        // Keyed by the serial text, so a serial can be held in only one row at a time. expires_at
        // is nullable, so a reservation may carry no expiry value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reserved_serials` (`serial` TEXT NOT NULL, `reserved_at` INTEGER NOT NULL, `expires_at` INTEGER, PRIMARY KEY(`serial`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clinical_templates` (`id` TEXT NOT NULL, `section` TEXT NOT NULL, `built_in_key` TEXT, `name` TEXT NOT NULL, `name_bn` TEXT NOT NULL DEFAULT '', `lines` TEXT NOT NULL, `medicines` TEXT NOT NULL DEFAULT '', `edited` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `uses` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clinical_templates_section` ON `clinical_templates` (`section`)")
        // SQLite treats NULLs as distinct in a unique index. Any number of rows may have a NULL
        // built_in_key, but each non-null key can appear on at most one row. For example, two rows
        // with key 'x' conflict, while two rows with NULL do not.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_clinical_templates_built_in_key` ON `clinical_templates` (`built_in_key`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `template_groups` (`id` TEXT NOT NULL, `built_in_key` TEXT, `name` TEXT NOT NULL, `name_bn` TEXT NOT NULL DEFAULT '', `template_ids` TEXT NOT NULL, `fu_when` TEXT NOT NULL DEFAULT '', `fu_note` TEXT NOT NULL DEFAULT '', `fu_note_bn` TEXT NOT NULL DEFAULT '', `edited` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `uses` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_template_groups_built_in_key` ON `template_groups` (`built_in_key`)")
        // payload and visit_date are required, and chamber_id may be NULL. row_version defaults to
        // 0 here, while the catalogue tables below have no default for row_version.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `queue_entries` (`id` TEXT NOT NULL, `payload` TEXT NOT NULL, `visit_date` TEXT NOT NULL, `chamber_id` TEXT, `row_version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // The composite index is ordered (visit_date, chamber_id). It serves filters on visit_date
        // alone or on both columns, but not on chamber_id alone, because SQLite can only use a
        // leftmost prefix of the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_queue_entries_visit_date_chamber_id` ON `queue_entries` (`visit_date`, `chamber_id`)")
        // All four columns are NOT NULL with no defaults, so every insert must give a row_version.
        // The two indexes that follow speed up lookups or ordering by name and by row_version.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `manufacturers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_manufacturers_name` ON `manufacturers` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_manufacturers_row_version` ON `manufacturers` (`row_version`)")
        // Only id, slug, name, popularity, status and row_version are required. The eleven text
        // detail columns may be NULL, so a row can exist with just its identifying fields filled.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `generics` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `indications` TEXT, `adult_dose` TEXT, `child_dose` TEXT, `renal_dose` TEXT, `administration` TEXT, `contraindications` TEXT, `precautions` TEXT, `pregnancy_lactation` TEXT, `interactions` TEXT, `adverse_effects` TEXT, `mechanism_of_action` TEXT, `popularity` INTEGER NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_name` ON `generics` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_slug` ON `generics` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_popularity` ON `generics` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_row_version` ON `generics` (`row_version`)")
        // generic_uuid is required and manufacturer_uuid is optional. Neither has a FOREIGN KEY
        // clause, so SQLite does not check that the referenced generic or manufacturer row exists.
        // A brand may point at an id that is missing locally.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `brands` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `dosage_form` TEXT, `strength` TEXT, `pack_size` TEXT, `price` TEXT, `popularity` INTEGER NOT NULL, `generic_uuid` TEXT NOT NULL, `manufacturer_uuid` TEXT, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // This index makes lookups of brands by generic_uuid use an index search instead of
        // scanning the whole brands table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_generic_uuid` ON `brands` (`generic_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_name` ON `brands` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_popularity` ON `brands` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_row_version` ON `brands` (`row_version`)")
        // An FTS4 virtual table used for full-text MATCH queries over name, generic and
        // manufacturer. notindexed=brand_id stores brand_id with each row but leaves it out of the
        // full-text index, so a MATCH on a brand id finds nothing. With no content= option, FTS4
        // keeps its own copy of the text in shadow tables, including brand_search_content, which
        // createInvalidationTracker watches.
        connection.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `brand_search` USING FTS4(`brand_id` TEXT NOT NULL, `name` TEXT NOT NULL, `generic` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, notindexed=`brand_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `indications` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_name` ON `indications` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_slug` ON `indications` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_row_version` ON `indications` (`row_version`)")
        // The composite primary key (indication_uuid, generic_uuid) lets each pair appear only
        // once. It also serves lookups by indication_uuid, because that is the key's leading
        // column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `indication_generics` (`indication_uuid` TEXT NOT NULL, `generic_uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`indication_uuid`, `generic_uuid`))")
        // Lookups that start from generic_uuid cannot use the primary key, whose first column is
        // indication_uuid, so this separate index covers that direction.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indication_generics_generic_uuid` ON `indication_generics` (`generic_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indication_generics_row_version` ON `indication_generics` (`row_version`)")
        // sort_order is a required integer. The indexes that follow cover name, slug and
        // row_version, but not sort_order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `investigation_categories` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_name` ON `investigation_categories` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_slug` ON `investigation_categories` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_row_version` ON `investigation_categories` (`row_version`)")
        // aliases and specialty_tags are NOT NULL text with no default, so an investigation with
        // none of them still needs some text value in each. category_uuid is required but has no
        // foreign key, so SQLite does not check it against investigation_categories.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `investigations` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `short_name` TEXT, `aliases` TEXT NOT NULL, `category_uuid` TEXT NOT NULL, `specimen` TEXT, `specialty_tags` TEXT NOT NULL, `popularity` INTEGER NOT NULL, `canonical_uuid` TEXT, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_name` ON `investigations` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_category_uuid` ON `investigations` (`category_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_popularity` ON `investigations` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_row_version` ON `investigations` (`row_version`)")
        // id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the table's rowid alias and
        // callers choose its value. cursor, tier and profile_complete may be NULL, while
        // db_version must always be set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER NOT NULL, `db_version` INTEGER NOT NULL, `cursor` TEXT, `tier` TEXT, `profile_complete` INTEGER, PRIMARY KEY(`id`))")
        // Keyed by generic_id, so each generic has at most one cached row. Storing
        // generic_row_version next to the json lets a reader compare it with the generics table's
        // current row_version.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `generic_details_cache` (`generic_id` TEXT NOT NULL, `generic_row_version` INTEGER NOT NULL, `json` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`generic_id`))")
        // Room's bookkeeping table. It is not an entity, so it is not in dropAllTables,
        // onValidateSchema or the tracker list.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row. Running createAllTables
        // again after a reset overwrites the stored hash instead of adding a second row. The hash
        // written here is the same string given to the delegate constructor above.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '158cd10abc4cbd37b996c76c468222e8')")
      }

      // Used when Room resets the database destructively; createAllTables is then run to rebuild.
      // Dropping a table also drops its indexes, and dropping the FTS4 table also removes its
      // shadow tables, so neither needs its own statement. room_master_table is left in place, and
      // the later INSERT OR REPLACE updates its single row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `search_history`")
        connection.execSQL("DROP TABLE IF EXISTS `saved_medicines`")
        connection.execSQL("DROP TABLE IF EXISTS `prescriptions`")
        connection.execSQL("DROP TABLE IF EXISTS `medicine_suggestions`")
        connection.execSQL("DROP TABLE IF EXISTS `reserved_serials`")
        connection.execSQL("DROP TABLE IF EXISTS `clinical_templates`")
        connection.execSQL("DROP TABLE IF EXISTS `template_groups`")
        connection.execSQL("DROP TABLE IF EXISTS `queue_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `manufacturers`")
        connection.execSQL("DROP TABLE IF EXISTS `generics`")
        connection.execSQL("DROP TABLE IF EXISTS `brands`")
        // This drops the virtual table through its own name. Dropping brand_search_content by
        // itself would leave the FTS4 table broken.
        connection.execSQL("DROP TABLE IF EXISTS `brand_search`")
        connection.execSQL("DROP TABLE IF EXISTS `indications`")
        connection.execSQL("DROP TABLE IF EXISTS `indication_generics`")
        connection.execSQL("DROP TABLE IF EXISTS `investigation_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `investigations`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_state`")
        // The list matches the 18 tables created above. A table added to createAllTables but not
        // here would survive a destructive reset with its old rows and columns.
        connection.execSQL("DROP TABLE IF EXISTS `generic_details_cache`")
      }

      // Left empty, so a new database starts with empty tables and no seed rows are inserted at
      // creation.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Prepares the invalidation tracker on this connection so that later writes to the tracked
      // tables can be reported to observers. Without this call, observers would not be told when
      // those tables change.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes Room's FTS content-sync triggers, so migration
      // SQL runs without them still in place.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after migrations; the schema is checked next by onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the 18 tables one by one in a fixed order: it builds the expected shape, reads the
      // real shape from the connection, and compares the two. The first mismatch returns at once
      // with a failed result whose message holds the table name, the entity class, and both shapes
      // under Expected and Found. Later tables are not checked after a mismatch. A success result
      // comes only after all 18 match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsSearchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // TableInfo.Column takes the name, the declared type, notNull, the primary-key position,
        // the default SQL text and the origin. Here id is INTEGER, not null and primary-key
        // position 1. A position of 0, as on the other columns, means the column is not part of
        // the key.
        _columnsSearchHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("query", TableInfo.Column("query", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("medicine_id", TableInfo.Column("medicine_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("medicine_name", TableInfo.Column("medicine_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("generic_name", TableInfo.Column("generic_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("manufacturer", TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean this table is expected to have no foreign keys and no indexes. An index
        // added to search_history on disk without being added here would make validation fail.
        val _foreignKeysSearchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchHistory: TableInfo = TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory)
        // read inspects the live table through the connection, so the comparison is against what
        // is actually in the file and not against the CREATE statements above.
        val _existingSearchHistory: TableInfo = read(connection, "search_history")
        // TableInfo equality compares the columns, foreign keys and indices. Any difference in
        // type, nullability, key position or default therefore fails here, and the Expected/Found
        // message shows both sides.
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return ValidationResult(false, """
              |search_history(com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingSearchHistory)
        }
        // Same pattern as search_history. medicine_id is the only key column, at position 1.
        val _columnsSavedMedicines: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSavedMedicines.put("medicine_id", TableInfo.Column("medicine_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedicines.put("brand_name", TableInfo.Column("brand_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedicines.put("generic_name", TableInfo.Column("generic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedicines.put("strength", TableInfo.Column("strength", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedicines.put("manufacturer", TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMedicines.put("saved_at", TableInfo.Column("saved_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSavedMedicines: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSavedMedicines: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSavedMedicines: TableInfo = TableInfo("saved_medicines", _columnsSavedMedicines, _foreignKeysSavedMedicines, _indicesSavedMedicines)
        val _existingSavedMedicines: TableInfo = read(connection, "saved_medicines")
        if (!_infoSavedMedicines.equals(_existingSavedMedicines)) {
          return ValidationResult(false, """
              |saved_medicines(com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity).
              | Expected:
              |""".trimMargin() + _infoSavedMedicines + """
              |
              | Found:
              |""".trimMargin() + _existingSavedMedicines)
        }
        val _columnsPrescriptions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPrescriptions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrescriptions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPrescriptions.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Default values are given as SQL text. "0" must match the DEFAULT 0 in the prescriptions
        // CREATE statement. If a default changes there but not here, or the reverse, every open of
        // an existing database fails validation on this table.
        _columnsPrescriptions.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // The expected default for dirty is "1", not "0" as on the neighbouring flag columns,
        // which matches DEFAULT 1 in the CREATE statement.
        _columnsPrescriptions.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsPrescriptions.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsPrescriptions.put("local_only", TableInfo.Column("local_only", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPrescriptions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPrescriptions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPrescriptions: TableInfo = TableInfo("prescriptions", _columnsPrescriptions, _foreignKeysPrescriptions, _indicesPrescriptions)
        val _existingPrescriptions: TableInfo = read(connection, "prescriptions")
        if (!_infoPrescriptions.equals(_existingPrescriptions)) {
          return ValidationResult(false, """
              |prescriptions(com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity).
              | Expected:
              |""".trimMargin() + _infoPrescriptions + """
              |
              | Found:
              |""".trimMargin() + _existingPrescriptions)
        }
        val _columnsMedicineSuggestions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedicineSuggestions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is the quoted SQL literal '' written as text, so the string holds two quote
        // characters, not an empty string.
        _columnsMedicineSuggestions.put("request_id", TableInfo.Column("request_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("term", TableInfo.Column("term", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("details", TableInfo.Column("details", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("brand_name", TableInfo.Column("brand_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("generic_name", TableInfo.Column("generic_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("strength", TableInfo.Column("strength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("dosage_form", TableInfo.Column("dosage_form", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicineSuggestions.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedicineSuggestions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMedicineSuggestions: MutableSet<TableInfo.Index> = mutableSetOf()
        // TableInfo.Index takes the name, unique, the columns and their sort orders. This one is
        // non-unique on synced, ascending.
        _indicesMedicineSuggestions.add(TableInfo.Index("index_medicine_suggestions_synced", false, listOf("synced"), listOf("ASC")))
        // Marked unique, matching CREATE UNIQUE INDEX on request_id. If the index on disk were
        // created without UNIQUE, this comparison would fail.
        _indicesMedicineSuggestions.add(TableInfo.Index("index_medicine_suggestions_request_id", true, listOf("request_id"), listOf("ASC")))
        val _infoMedicineSuggestions: TableInfo = TableInfo("medicine_suggestions", _columnsMedicineSuggestions, _foreignKeysMedicineSuggestions, _indicesMedicineSuggestions)
        val _existingMedicineSuggestions: TableInfo = read(connection, "medicine_suggestions")
        if (!_infoMedicineSuggestions.equals(_existingMedicineSuggestions)) {
          return ValidationResult(false, """
              |medicine_suggestions(com.tn.rxindexapp.data.local.database.entity.MedicineSuggestionEntity).
              | Expected:
              |""".trimMargin() + _infoMedicineSuggestions + """
              |
              | Found:
              |""".trimMargin() + _existingMedicineSuggestions)
        }
        // Only serial is a key column. expires_at is expected nullable, matching the CREATE
        // statement.
        val _columnsReservedSerials: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReservedSerials.put("serial", TableInfo.Column("serial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservedSerials.put("reserved_at", TableInfo.Column("reserved_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservedSerials.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReservedSerials: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReservedSerials: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReservedSerials: TableInfo = TableInfo("reserved_serials", _columnsReservedSerials, _foreignKeysReservedSerials, _indicesReservedSerials)
        val _existingReservedSerials: TableInfo = read(connection, "reserved_serials")
        if (!_infoReservedSerials.equals(_existingReservedSerials)) {
          return ValidationResult(false, """
              |reserved_serials(com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity).
              | Expected:
              |""".trimMargin() + _infoReservedSerials + """
              |
              | Found:
              |""".trimMargin() + _existingReservedSerials)
        }
        // Five columns carry default strings here ("''" twice and "0" three times), and each must
        // match the DEFAULT clauses in the clinical_templates CREATE statement.
        val _columnsClinicalTemplates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsClinicalTemplates.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("section", TableInfo.Column("section", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("built_in_key", TableInfo.Column("built_in_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("name_bn", TableInfo.Column("name_bn", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("lines", TableInfo.Column("lines", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("medicines", TableInfo.Column("medicines", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("edited", TableInfo.Column("edited", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("hidden", TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("uses", TableInfo.Column("uses", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsClinicalTemplates.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClinicalTemplates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesClinicalTemplates: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesClinicalTemplates.add(TableInfo.Index("index_clinical_templates_section", false, listOf("section"), listOf("ASC")))
        // Unique on built_in_key. The matching index on disk must also be unique for the check to
        // pass.
        _indicesClinicalTemplates.add(TableInfo.Index("index_clinical_templates_built_in_key", true, listOf("built_in_key"), listOf("ASC")))
        val _infoClinicalTemplates: TableInfo = TableInfo("clinical_templates", _columnsClinicalTemplates, _foreignKeysClinicalTemplates, _indicesClinicalTemplates)
        val _existingClinicalTemplates: TableInfo = read(connection, "clinical_templates")
        if (!_infoClinicalTemplates.equals(_existingClinicalTemplates)) {
          return ValidationResult(false, """
              |clinical_templates(com.tn.rxindexapp.data.local.database.entity.ClinicalTemplateEntity).
              | Expected:
              |""".trimMargin() + _infoClinicalTemplates + """
              |
              | Found:
              |""".trimMargin() + _existingClinicalTemplates)
        }
        // Four text defaults of "''" and three integer defaults of "0" must match the
        // template_groups CREATE statement. template_ids expects no default.
        val _columnsTemplateGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplateGroups.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("built_in_key", TableInfo.Column("built_in_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("name_bn", TableInfo.Column("name_bn", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("template_ids", TableInfo.Column("template_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("fu_when", TableInfo.Column("fu_when", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("fu_note", TableInfo.Column("fu_note", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("fu_note_bn", TableInfo.Column("fu_note_bn", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("edited", TableInfo.Column("edited", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("hidden", TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("uses", TableInfo.Column("uses", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplateGroups.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplateGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplateGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        // Only one index is expected on template_groups: the unique one on built_in_key.
        _indicesTemplateGroups.add(TableInfo.Index("index_template_groups_built_in_key", true, listOf("built_in_key"), listOf("ASC")))
        val _infoTemplateGroups: TableInfo = TableInfo("template_groups", _columnsTemplateGroups, _foreignKeysTemplateGroups, _indicesTemplateGroups)
        val _existingTemplateGroups: TableInfo = read(connection, "template_groups")
        if (!_infoTemplateGroups.equals(_existingTemplateGroups)) {
          return ValidationResult(false, """
              |template_groups(com.tn.rxindexapp.data.local.database.entity.TemplateGroupEntity).
              | Expected:
              |""".trimMargin() + _infoTemplateGroups + """
              |
              | Found:
              |""".trimMargin() + _existingTemplateGroups)
        }
        val _columnsQueueEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQueueEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueEntries.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueEntries.put("visit_date", TableInfo.Column("visit_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueEntries.put("chamber_id", TableInfo.Column("chamber_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // row_version is expected to default to "0" here, while the catalogue tables below expect
        // no default for their row_version columns.
        _columnsQueueEntries.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQueueEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQueueEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        // The column list and the order list are read position by position: visit_date ascending
        // first, then chamber_id ascending. Swapping the two columns would no longer match the
        // index on disk.
        _indicesQueueEntries.add(TableInfo.Index("index_queue_entries_visit_date_chamber_id", false, listOf("visit_date", "chamber_id"), listOf("ASC", "ASC")))
        val _infoQueueEntries: TableInfo = TableInfo("queue_entries", _columnsQueueEntries, _foreignKeysQueueEntries, _indicesQueueEntries)
        val _existingQueueEntries: TableInfo = read(connection, "queue_entries")
        if (!_infoQueueEntries.equals(_existingQueueEntries)) {
          return ValidationResult(false, """
              |queue_entries(com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity).
              | Expected:
              |""".trimMargin() + _infoQueueEntries + """
              |
              | Found:
              |""".trimMargin() + _existingQueueEntries)
        }
        val _columnsManufacturers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsManufacturers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsManufacturers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsManufacturers.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is null here, matching a row_version column created with no DEFAULT clause.
        _columnsManufacturers.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysManufacturers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesManufacturers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesManufacturers.add(TableInfo.Index("index_manufacturers_name", false, listOf("name"), listOf("ASC")))
        _indicesManufacturers.add(TableInfo.Index("index_manufacturers_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoManufacturers: TableInfo = TableInfo("manufacturers", _columnsManufacturers, _foreignKeysManufacturers, _indicesManufacturers)
        val _existingManufacturers: TableInfo = read(connection, "manufacturers")
        if (!_infoManufacturers.equals(_existingManufacturers)) {
          return ValidationResult(false, """
              |manufacturers(com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity).
              | Expected:
              |""".trimMargin() + _infoManufacturers + """
              |
              | Found:
              |""".trimMargin() + _existingManufacturers)
        }
        // generics has seventeen expected columns and four expected indexes. All eleven detail
        // text columns are expected nullable.
        val _columnsGenerics: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGenerics.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("indications", TableInfo.Column("indications", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("adult_dose", TableInfo.Column("adult_dose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("child_dose", TableInfo.Column("child_dose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("renal_dose", TableInfo.Column("renal_dose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("administration", TableInfo.Column("administration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("contraindications", TableInfo.Column("contraindications", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("precautions", TableInfo.Column("precautions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("pregnancy_lactation", TableInfo.Column("pregnancy_lactation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("interactions", TableInfo.Column("interactions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("adverse_effects", TableInfo.Column("adverse_effects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("mechanism_of_action", TableInfo.Column("mechanism_of_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("popularity", TableInfo.Column("popularity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenerics.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGenerics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGenerics: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGenerics.add(TableInfo.Index("index_generics_name", false, listOf("name"), listOf("ASC")))
        _indicesGenerics.add(TableInfo.Index("index_generics_slug", false, listOf("slug"), listOf("ASC")))
        _indicesGenerics.add(TableInfo.Index("index_generics_popularity", false, listOf("popularity"), listOf("ASC")))
        _indicesGenerics.add(TableInfo.Index("index_generics_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoGenerics: TableInfo = TableInfo("generics", _columnsGenerics, _foreignKeysGenerics, _indicesGenerics)
        val _existingGenerics: TableInfo = read(connection, "generics")
        if (!_infoGenerics.equals(_existingGenerics)) {
          return ValidationResult(false, """
              |generics(com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity).
              | Expected:
              |""".trimMargin() + _infoGenerics + """
              |
              | Found:
              |""".trimMargin() + _existingGenerics)
        }
        // generic_uuid is expected NOT NULL and manufacturer_uuid nullable. The empty foreign-key
        // set matches the CREATE statement, which has no FOREIGN KEY clauses.
        val _columnsBrands: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBrands.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("dosage_form", TableInfo.Column("dosage_form", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("strength", TableInfo.Column("strength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("pack_size", TableInfo.Column("pack_size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("price", TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("popularity", TableInfo.Column("popularity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("generic_uuid", TableInfo.Column("generic_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("manufacturer_uuid", TableInfo.Column("manufacturer_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrands.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBrands: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBrands: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBrands.add(TableInfo.Index("index_brands_generic_uuid", false, listOf("generic_uuid"), listOf("ASC")))
        _indicesBrands.add(TableInfo.Index("index_brands_name", false, listOf("name"), listOf("ASC")))
        _indicesBrands.add(TableInfo.Index("index_brands_popularity", false, listOf("popularity"), listOf("ASC")))
        _indicesBrands.add(TableInfo.Index("index_brands_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoBrands: TableInfo = TableInfo("brands", _columnsBrands, _foreignKeysBrands, _indicesBrands)
        val _existingBrands: TableInfo = read(connection, "brands")
        if (!_infoBrands.equals(_existingBrands)) {
          return ValidationResult(false, """
              |brands(com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity).
              | Expected:
              |""".trimMargin() + _infoBrands + """
              |
              | Found:
              |""".trimMargin() + _existingBrands)
        }
        // The FTS table is checked differently: the expected shape is just the set of column names
        // plus the full CREATE statement, held in an FtsTableInfo, and there are no Column objects
        // with types or defaults.
        val _columnsBrandSearch: MutableSet<String> = mutableSetOf()
        _columnsBrandSearch.add("brand_id")
        _columnsBrandSearch.add("name")
        _columnsBrandSearch.add("generic")
        _columnsBrandSearch.add("manufacturer")
        // This statement must stay identical to the one used in createAllTables. Options such as
        // notindexed are read from it, and the comparison depends on that text.
        val _infoBrandSearch: FtsTableInfo = FtsTableInfo("brand_search", _columnsBrandSearch, "CREATE VIRTUAL TABLE IF NOT EXISTS `brand_search` USING FTS4(`brand_id` TEXT NOT NULL, `name` TEXT NOT NULL, `generic` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, notindexed=`brand_id`)")
        // FtsTableInfo.read reads the virtual table's columns and its stored definition from the
        // connection, for comparison with the expected FtsTableInfo above.
        val _existingBrandSearch: FtsTableInfo = FtsTableInfo.read(connection, "brand_search")
        if (!_infoBrandSearch.equals(_existingBrandSearch)) {
          return ValidationResult(false, """
              |brand_search(com.tn.rxindexapp.data.local.database.entity.catalogue.BrandSearchEntity).
              | Expected:
              |""".trimMargin() + _infoBrandSearch + """
              |
              | Found:
              |""".trimMargin() + _existingBrandSearch)
        }
        // Same pattern as manufacturers: five required columns with no defaults, and indexes on
        // name, slug and row_version.
        val _columnsIndications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIndications.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndications.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndications.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndications.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndications.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIndications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIndications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesIndications.add(TableInfo.Index("index_indications_name", false, listOf("name"), listOf("ASC")))
        _indicesIndications.add(TableInfo.Index("index_indications_slug", false, listOf("slug"), listOf("ASC")))
        _indicesIndications.add(TableInfo.Index("index_indications_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoIndications: TableInfo = TableInfo("indications", _columnsIndications, _foreignKeysIndications, _indicesIndications)
        val _existingIndications: TableInfo = read(connection, "indications")
        if (!_infoIndications.equals(_existingIndications)) {
          return ValidationResult(false, """
              |indications(com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity).
              | Expected:
              |""".trimMargin() + _infoIndications + """
              |
              | Found:
              |""".trimMargin() + _existingIndications)
        }
        val _columnsIndicationGenerics: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key positions 1 and 2 encode the composite primary key in order. indication_uuid comes
        // first and generic_uuid second, so declaring the key in the other order would fail
        // validation.
        _columnsIndicationGenerics.put("indication_uuid", TableInfo.Column("indication_uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndicationGenerics.put("generic_uuid", TableInfo.Column("generic_uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndicationGenerics.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIndicationGenerics.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIndicationGenerics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIndicationGenerics: MutableSet<TableInfo.Index> = mutableSetOf()
        // Only the generic_uuid and row_version indexes are listed. The primary key's own index is
        // not among the expected indices.
        _indicesIndicationGenerics.add(TableInfo.Index("index_indication_generics_generic_uuid", false, listOf("generic_uuid"), listOf("ASC")))
        _indicesIndicationGenerics.add(TableInfo.Index("index_indication_generics_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoIndicationGenerics: TableInfo = TableInfo("indication_generics", _columnsIndicationGenerics, _foreignKeysIndicationGenerics, _indicesIndicationGenerics)
        val _existingIndicationGenerics: TableInfo = read(connection, "indication_generics")
        if (!_infoIndicationGenerics.equals(_existingIndicationGenerics)) {
          return ValidationResult(false, """
              |indication_generics(com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity).
              | Expected:
              |""".trimMargin() + _infoIndicationGenerics + """
              |
              | Found:
              |""".trimMargin() + _existingIndicationGenerics)
        }
        // Like the other catalogue tables, except for sort_order, a required integer with no
        // index.
        val _columnsInvestigationCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInvestigationCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigationCategories.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigationCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigationCategories.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigationCategories.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigationCategories.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInvestigationCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInvestigationCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesInvestigationCategories.add(TableInfo.Index("index_investigation_categories_name", false, listOf("name"), listOf("ASC")))
        _indicesInvestigationCategories.add(TableInfo.Index("index_investigation_categories_slug", false, listOf("slug"), listOf("ASC")))
        _indicesInvestigationCategories.add(TableInfo.Index("index_investigation_categories_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoInvestigationCategories: TableInfo = TableInfo("investigation_categories", _columnsInvestigationCategories, _foreignKeysInvestigationCategories, _indicesInvestigationCategories)
        val _existingInvestigationCategories: TableInfo = read(connection, "investigation_categories")
        if (!_infoInvestigationCategories.equals(_existingInvestigationCategories)) {
          return ValidationResult(false, """
              |investigation_categories(com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoInvestigationCategories + """
              |
              | Found:
              |""".trimMargin() + _existingInvestigationCategories)
        }
        // Four expected indexes, on name, category_uuid, popularity and row_version. slug has no
        // index here, unlike in generics and indications.
        val _columnsInvestigations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInvestigations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("short_name", TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("aliases", TableInfo.Column("aliases", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("category_uuid", TableInfo.Column("category_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("specimen", TableInfo.Column("specimen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("specialty_tags", TableInfo.Column("specialty_tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("popularity", TableInfo.Column("popularity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("canonical_uuid", TableInfo.Column("canonical_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvestigations.put("row_version", TableInfo.Column("row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInvestigations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInvestigations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesInvestigations.add(TableInfo.Index("index_investigations_name", false, listOf("name"), listOf("ASC")))
        _indicesInvestigations.add(TableInfo.Index("index_investigations_category_uuid", false, listOf("category_uuid"), listOf("ASC")))
        _indicesInvestigations.add(TableInfo.Index("index_investigations_popularity", false, listOf("popularity"), listOf("ASC")))
        _indicesInvestigations.add(TableInfo.Index("index_investigations_row_version", false, listOf("row_version"), listOf("ASC")))
        val _infoInvestigations: TableInfo = TableInfo("investigations", _columnsInvestigations, _foreignKeysInvestigations, _indicesInvestigations)
        val _existingInvestigations: TableInfo = read(connection, "investigations")
        if (!_infoInvestigations.equals(_existingInvestigations)) {
          return ValidationResult(false, """
              |investigations(com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity).
              | Expected:
              |""".trimMargin() + _infoInvestigations + """
              |
              | Found:
              |""".trimMargin() + _existingInvestigations)
        }
        // id is key position 1 with no default, and the other columns match the sync_state CREATE
        // statement: db_version is required and the remaining three are nullable.
        val _columnsSyncState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("db_version", TableInfo.Column("db_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("cursor", TableInfo.Column("cursor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("tier", TableInfo.Column("tier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncState.put("profile_complete", TableInfo.Column("profile_complete", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncState: TableInfo = TableInfo("sync_state", _columnsSyncState, _foreignKeysSyncState, _indicesSyncState)
        val _existingSyncState: TableInfo = read(connection, "sync_state")
        if (!_infoSyncState.equals(_existingSyncState)) {
          return ValidationResult(false, """
              |sync_state(com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity).
              | Expected:
              |""".trimMargin() + _infoSyncState + """
              |
              | Found:
              |""".trimMargin() + _existingSyncState)
        }
        // All four columns are expected NOT NULL, and generic_id is the only key column.
        val _columnsGenericDetailsCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGenericDetailsCache.put("generic_id", TableInfo.Column("generic_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenericDetailsCache.put("generic_row_version", TableInfo.Column("generic_row_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenericDetailsCache.put("json", TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGenericDetailsCache.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGenericDetailsCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGenericDetailsCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGenericDetailsCache: TableInfo = TableInfo("generic_details_cache", _columnsGenericDetailsCache, _foreignKeysGenericDetailsCache, _indicesGenericDetailsCache)
        val _existingGenericDetailsCache: TableInfo = read(connection, "generic_details_cache")
        if (!_infoGenericDetailsCache.equals(_existingGenericDetailsCache)) {
          return ValidationResult(false, """
              |generic_details_cache(com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity).
              | Expected:
              |""".trimMargin() + _infoGenericDetailsCache + """
              |
              | Found:
              |""".trimMargin() + _existingGenericDetailsCache)
        }
        // This is reached only after all 18 tables have matched. The null message means there is
        // nothing to report.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Room watches writes to these tables so that observing queries can be told to rerun. SQLite
   * allows no triggers on a virtual table, so the map sends brand_search to its FTS4 shadow table,
   * brand_search_content. Changes to the full-text table are then tracked through that real table.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    _shadowTablesMap.put("brand_search", "brand_search_content")
    // Empty because the database declares no views, so no view has to be mapped to the tables it
    // reads.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The list holds the same 18 names as dropAllTables. A table left out here would still accept
    // writes, but observers of that table would never be told of changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_history", "saved_medicines", "prescriptions", "medicine_suggestions", "reserved_serials", "clinical_templates", "template_groups", "queue_entries", "manufacturers", "generics", "brands", "brand_search", "indications", "indication_generics", "investigation_categories", "investigations", "sync_state", "generic_details_cache")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports it needs.
   * Room uses the map to check that those converters are available for each DAO.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(SearchHistoryDao::class, SearchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SavedMedicineDao::class, SavedMedicineDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PrescriptionDao::class, PrescriptionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedicineSuggestionDao::class, MedicineSuggestionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SerialPoolDao::class, SerialPoolDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClinicalTemplateDao::class, ClinicalTemplateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TemplateGroupDao::class, TemplateGroupDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatalogueDao::class, CatalogueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatalogueSyncDao::class, CatalogueSyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InvestigationDao::class, InvestigationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GenericDetailsCacheDao::class, GenericDetailsCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QueueDao::class, QueueDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are needed.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class adds no automatic migration steps. Moving an older file
   * up to version 25 relies on whatever migration handling the database is built with.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance, so repeated calls give the same SearchHistoryDao for the
   * life of this database object.
   */
  public override fun searchHistoryDao(): SearchHistoryDao = searchHistoryDaoLazy.value

  public override fun savedMedicineDao(): SavedMedicineDao = savedMedicineDaoLazy.value

  public override fun prescriptionDao(): PrescriptionDao = prescriptionDaoLazy.value

  public override fun medicineSuggestionDao(): MedicineSuggestionDao = medicineSuggestionDaoLazy.value

  public override fun serialPoolDao(): SerialPoolDao = serialPoolDaoLazy.value

  public override fun clinicalTemplateDao(): ClinicalTemplateDao = clinicalTemplateDaoLazy.value

  public override fun templateGroupDao(): TemplateGroupDao = templateGroupDaoLazy.value

  /**
   * Like the other accessors, it builds CatalogueDao_Impl only on the first call and returns that
   * same object afterwards.
   */
  public override fun catalogueDao(): CatalogueDao = catalogueDaoLazy.value

  public override fun catalogueSyncDao(): CatalogueSyncDao = catalogueSyncDaoLazy.value

  public override fun investigationDao(): InvestigationDao = investigationDaoLazy.value

  public override fun genericDetailsCacheDao(): GenericDetailsCacheDao = genericDetailsCacheDaoLazy.value

  /**
   * The last accessor follows the same rule: the first call builds QueueDao_Impl with this
   * database, and later calls reuse it.
   */
  public override fun queueDao(): QueueDao = queueDaoLazy.value
}
