/*
 * Declares the Room migration steps that take the on-device SQLite schema from version 7 to
 * version 25, with one object per step. Each object extends Migration(from, to) and runs raw SQL
 * on the SQLiteConnection that Room passes to migrate. Room chains consecutive steps to cover a
 * gap, so a database at version 12 runs 12→13, then 13→14, and so on up to 24→25, in that order.
 * Later steps depend on tables or columns from earlier ones. For example, 21→22 copies the columns
 * that 10→11 and 20→21 added to prescriptions, and several steps alter the sync_state table that
 * 9→10 creates. After migrating, the resulting tables must match the entities that RxIndexDatabase
 * declares for version 25.
 */
package com.tn.rxindexapp.data.local.database

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Creates the suggestions table. synced starts at 0 for rows inserted without it, and the index on
 * synced lets queries that filter on that flag avoid a full table scan.
 */
internal val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `medicine_suggestions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `term` TEXT NOT NULL, `details` TEXT, `created_at` INTEGER NOT NULL, `synced` INTEGER NOT NULL DEFAULT 0)",
        )
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_medicine_suggestions_synced` ON `medicine_suggestions` (`synced`)",
        )
    }
}

// Drop the legacy cached_news table.
internal val MIGRATION_8_9 = object : Migration(8, 9) {
    override fun migrate(connection: SQLiteConnection) {
        // IF EXISTS lets this step succeed on a database where the table was never created.
        connection.execSQL("DROP TABLE IF EXISTS `cached_news`")
    }
}

// Replace `drugs` + `medicines` with the UUID-keyed catalogue schema
// (generics / brands / manufacturers / indications / indication_generics)
// and a `sync_state` checkpoint. Saved medicines and search history are
// cleared. db_version starts at 0.
internal val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(connection: SQLiteConnection) {
        // Both old tables go with IF EXISTS, so the step does not fail if either one is already
        // absent.
        listOf("drugs", "medicines").forEach {
            connection.execSQL("DROP TABLE IF EXISTS `$it`")
        }
        // DELETE empties these two tables but keeps them and their schema, so they stay usable at
        // the new version.
        connection.execSQL("DELETE FROM `saved_medicines`")
        connection.execSQL("DELETE FROM `search_history`")

        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `manufacturers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_manufacturers_name` ON `manufacturers` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_manufacturers_row_version` ON `manufacturers` (`row_version`)")

        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `generics` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `indications` TEXT, `adult_dose` TEXT, `child_dose` TEXT, `renal_dose` TEXT, `administration` TEXT, `contraindications` TEXT, `precautions` TEXT, `pregnancy_lactation` TEXT, `interactions` TEXT, `adverse_effects` TEXT, `mechanism_of_action` TEXT, `popularity` INTEGER NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_name` ON `generics` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_slug` ON `generics` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_popularity` ON `generics` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_generics_row_version` ON `generics` (`row_version`)")

        // generic_uuid is NOT NULL while manufacturer_uuid may be NULL, so every brand row names a
        // generic but not necessarily a manufacturer. No foreign keys are declared, so SQLite does
        // not check that either id exists.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `brands` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `dosage_form` TEXT, `strength` TEXT, `pack_size` TEXT, `price` TEXT, `popularity` INTEGER NOT NULL, `generic_uuid` TEXT NOT NULL, `manufacturer_uuid` TEXT, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_generic_uuid` ON `brands` (`generic_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_name` ON `brands` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_popularity` ON `brands` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_brands_row_version` ON `brands` (`row_version`)")

        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `indications` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_name` ON `indications` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_slug` ON `indications` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indications_row_version` ON `indications` (`row_version`)")

        // The composite primary key allows one row per indication/generic pair. Its leading
        // column, indication_uuid, already serves lookups by indication, so the separate
        // generic_uuid index below covers lookups in the other direction.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `indication_generics` (`indication_uuid` TEXT NOT NULL, `generic_uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`indication_uuid`, `generic_uuid`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indication_generics_generic_uuid` ON `indication_generics` (`generic_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_indication_generics_row_version` ON `indication_generics` (`row_version`)")

        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER NOT NULL, `db_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        // The fixed id 1 keeps a single checkpoint row. OR REPLACE resets db_version to 0 even if
        // a row with id 1 was left over.
        connection.execSQL("INSERT OR REPLACE INTO `sync_state` (`id`, `db_version`) VALUES (1, 0)")
    }
}

// Sync bookkeeping columns on `prescriptions`: row_version, a dirty flag
// (existing rows start dirty) and a soft-delete flag.
internal val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(connection: SQLiteConnection) {
        // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, which is
        // why each of these three columns has one. Existing rows take that default.
        connection.execSQL("ALTER TABLE `prescriptions` ADD COLUMN `row_version` INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE `prescriptions` ADD COLUMN `dirty` INTEGER NOT NULL DEFAULT 1")
        connection.execSQL("ALTER TABLE `prescriptions` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0")
    }
}

// Table of reserved serials.
internal val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(connection: SQLiteConnection) {
        // Because serial is the primary key, inserting the same serial twice fails unless the
        // insert uses a conflict clause.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `reserved_serials` " +
                "(`serial` TEXT NOT NULL, `reserved_at` INTEGER NOT NULL, PRIMARY KEY(`serial`))",
        )
    }
}

// Structured suggestion fields plus a unique request_id per suggestion.
internal val MIGRATION_12_13 = object : Migration(12, 13) {
    override fun migrate(connection: SQLiteConnection) {
        // The '' default satisfies the NOT NULL rule for ADD COLUMN. It also marks the rows that
        // the UPDATE below must fill in.
        connection.execSQL(
            "ALTER TABLE `medicine_suggestions` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT ''",
        )
        connection.execSQL("ALTER TABLE `medicine_suggestions` ADD COLUMN `brand_name` TEXT")
        connection.execSQL("ALTER TABLE `medicine_suggestions` ADD COLUMN `generic_name` TEXT")
        connection.execSQL("ALTER TABLE `medicine_suggestions` ADD COLUMN `strength` TEXT")
        connection.execSQL("ALTER TABLE `medicine_suggestions` ADD COLUMN `dosage_form` TEXT")

        // SQL has no UUID function, so existing rows get a UUID-shaped id built
        // from random bytes, with '7' as the version nibble and '8' as the
        // variant nibble.
        connection.execSQL(
            "UPDATE `medicine_suggestions` SET `request_id` = LOWER(HEX(RANDOMBLOB(4))) || '-' || LOWER(HEX(RANDOMBLOB(2))) || '-7' || SUBSTR(LOWER(HEX(RANDOMBLOB(2))), 2) || '-8' || SUBSTR(LOWER(HEX(RANDOMBLOB(2))), 2) || '-' || LOWER(HEX(RANDOMBLOB(6))) WHERE `request_id` = ''",
        )

        // This must run after the UPDATE, because two rows still holding '' would make the unique
        // index fail to build. The ids it replaces are 8-4-4-4-12 hex characters long.
        // RANDOMBLOB(4) gives 8 hex characters, and '7' plus SUBSTR(…, 2) of a 4-character hex
        // string gives 4.
        connection.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_medicine_suggestions_request_id` " +
                "ON `medicine_suggestions` (`request_id`)",
        )
    }
}

// Investigation catalogue: categories and investigations, UUID keys plus
// row_version.
internal val MIGRATION_13_14 = object : Migration(13, 14) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `investigation_categories` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_name` ON `investigation_categories` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_slug` ON `investigation_categories` (`slug`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigation_categories_row_version` ON `investigation_categories` (`row_version`)")

        // category_uuid is NOT NULL, so every investigation names a category. The category_uuid
        // index below serves per-category lookups.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `investigations` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `short_name` TEXT, `aliases` TEXT NOT NULL, `category_uuid` TEXT NOT NULL, `specimen` TEXT, `specialty_tags` TEXT NOT NULL, `popularity` INTEGER NOT NULL, `canonical_uuid` TEXT, `status` TEXT NOT NULL, `row_version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_name` ON `investigations` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_category_uuid` ON `investigations` (`category_uuid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_popularity` ON `investigations` (`popularity`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_investigations_row_version` ON `investigations` (`row_version`)")
    }
}

// Clinical templates per section, with an `edited` flag and a unique
// built_in_key.
internal val MIGRATION_14_15 = object : Migration(14, 15) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `clinical_templates` (`id` TEXT NOT NULL, `section` TEXT NOT NULL, `built_in_key` TEXT, `name` TEXT NOT NULL, `name_bn` TEXT NOT NULL DEFAULT '', `lines` TEXT NOT NULL, `edited` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `uses` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clinical_templates_section` ON `clinical_templates` (`section`)")
        // SQLite treats NULLs in a unique index as distinct. Any number of templates may therefore
        // have a NULL built_in_key, while each non-null key can appear only once.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_clinical_templates_built_in_key` ON `clinical_templates` (`built_in_key`)")
    }
}

// Template medicines column plus template groups.
internal val MIGRATION_15_16 = object : Migration(15, 16) {
    override fun migrate(connection: SQLiteConnection) {
        // Templates that already exist get an empty string for medicines.
        connection.execSQL("ALTER TABLE `clinical_templates` ADD COLUMN `medicines` TEXT NOT NULL DEFAULT ''")
        // Template groups: named bundles of templates.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `template_groups` (`id` TEXT NOT NULL, `built_in_key` TEXT, `name` TEXT NOT NULL, `name_bn` TEXT NOT NULL DEFAULT '', `template_ids` TEXT NOT NULL, `fu_when` TEXT NOT NULL DEFAULT '', `fu_note` TEXT NOT NULL DEFAULT '', `fu_note_bn` TEXT NOT NULL DEFAULT '', `edited` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `uses` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        // The same NULL rule applies here: groups without a built_in_key do not collide with each
        // other.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_template_groups_built_in_key` ON `template_groups` (`built_in_key`)")
    }
}

// Brand search FTS: an FTS4 index over brand name, generic name and
// manufacturer name, seeded from active brands. An inactive generic or
// manufacturer contributes empty text.
internal val MIGRATION_16_17 = object : Migration(16, 17) {
    override fun migrate(connection: SQLiteConnection) {
        // notindexed keeps brand_id stored, so a search hit can be mapped back to its brand row.
        // It is left out of the full-text index, so search terms never match the id text.
        connection.execSQL(
            "CREATE VIRTUAL TABLE IF NOT EXISTS `brand_search` USING FTS4(`brand_id` TEXT NOT NULL, `name` TEXT NOT NULL, `generic` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, notindexed=`brand_id`)",
        )
        // The status checks sit in the JOIN conditions rather than in WHERE, so an active brand
        // still gets a row when its generic or manufacturer is inactive or missing. For example, a
        // brand whose manufacturer_uuid is NULL is inserted with manufacturer ''. Only b.status =
        // 'ACTIVE' removes brand rows.
        connection.execSQL(
            """
            INSERT INTO brand_search(brand_id, name, generic, manufacturer)
            SELECT b.id, b.name, IFNULL(g.name, ''), IFNULL(m.name, '')
            FROM brands b
            LEFT JOIN generics g ON g.id = b.generic_uuid AND g.status = 'ACTIVE'
            LEFT JOIN manufacturers m ON m.id = b.manufacturer_uuid AND m.status = 'ACTIVE'
            WHERE b.status = 'ACTIVE'
            """.trimIndent(),
        )
    }
}

// Sync cursor column on sync_state.
internal val MIGRATION_17_18 = object : Migration(17, 18) {
    override fun migrate(connection: SQLiteConnection) {
        // The column is nullable, so the existing sync_state row gets NULL for cursor.
        connection.execSQL("ALTER TABLE `sync_state` ADD COLUMN `cursor` TEXT")
    }
}

// Optional expiry time for reserved serials.
internal val MIGRATION_18_19 = object : Migration(18, 19) {
    override fun migrate(connection: SQLiteConnection) {
        // Reserved serials that already exist get NULL for expires_at.
        connection.execSQL("ALTER TABLE `reserved_serials` ADD COLUMN `expires_at` INTEGER")
    }
}

// Local queue entries, one payload per row, indexed by visit date and chamber.
internal val MIGRATION_19_20 = object : Migration(19, 20) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `queue_entries` (
                `id` TEXT NOT NULL,
                `payload` TEXT NOT NULL,
                `visit_date` TEXT NOT NULL,
                `chamber_id` TEXT,
                `row_version` INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        // visit_date leads the composite index, so it serves queries on visit_date alone or on
        // both columns, but not on chamber_id alone.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_queue_entries_visit_date_chamber_id` " +
                "ON `queue_entries` (`visit_date`, `chamber_id`)",
        )
    }
}

// Flag for prescriptions that stay local-only.
internal val MIGRATION_20_21 = object : Migration(20, 21) {
    override fun migrate(connection: SQLiteConnection) {
        // Existing prescriptions get 0 for the flag.
        connection.execSQL("ALTER TABLE `prescriptions` ADD COLUMN `local_only` INTEGER NOT NULL DEFAULT 0")
    }
}

// Rebuild `prescriptions` with the same columns, copying every row across.
internal val MIGRATION_21_22 = object : Migration(21, 22) {
    override fun migrate(connection: SQLiteConnection) {
        // The new table declares the same columns and defaults that 10→11 and 20→21 added through
        // ALTER, so every copied value fits unchanged.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `prescriptions_new` (
                `id` TEXT NOT NULL,
                `updated_at` INTEGER NOT NULL,
                `payload` TEXT NOT NULL,
                `row_version` INTEGER NOT NULL DEFAULT 0,
                `dirty` INTEGER NOT NULL DEFAULT 1,
                `deleted` INTEGER NOT NULL DEFAULT 0,
                `local_only` INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        // Source and target column lists are in the same order. Because ids are already unique in
        // the source table, OR REPLACE does not drop any rows.
        connection.execSQL(
            "INSERT OR REPLACE INTO `prescriptions_new` " +
                "(`id`, `updated_at`, `payload`, `row_version`, `dirty`, `deleted`, `local_only`) " +
                "SELECT `id`, `updated_at`, `payload`, `row_version`, `dirty`, `deleted`, `local_only` " +
                "FROM `prescriptions`",
        )
        // The DROP must come after the copy, or the rows would be lost. The rename comes last so
        // the rebuilt table ends up under the expected name.
        connection.execSQL("DROP TABLE `prescriptions`")
        connection.execSQL("ALTER TABLE `prescriptions_new` RENAME TO `prescriptions`")
    }
}

// Sync tier column on sync_state.
internal val MIGRATION_22_23 = object : Migration(22, 23) {
    override fun migrate(connection: SQLiteConnection) {
        // tier is nullable, so the existing checkpoint row gets NULL.
        connection.execSQL("ALTER TABLE `sync_state` ADD COLUMN `tier` TEXT")
    }
}

// Cache of generic details JSON, keyed by generic id and stamped with the
// generic's row_version.
internal val MIGRATION_23_24 = object : Migration(23, 24) {
    override fun migrate(connection: SQLiteConnection) {
        // generic_id is the primary key, so there is one cached entry per generic.
        // generic_row_version records which row_version of that generic the JSON belongs to.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `generic_details_cache` (`generic_id` TEXT NOT NULL, `generic_row_version` INTEGER NOT NULL, `json` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`generic_id`))",
        )
    }
}

// Nullable profile-completeness flag on sync_state.
internal val MIGRATION_24_25 = object : Migration(24, 25) {
    override fun migrate(connection: SQLiteConnection) {
        // A nullable INTEGER keeps the unset state (NULL) distinct from 0.
        connection.execSQL("ALTER TABLE `sync_state` ADD COLUMN `profile_complete` INTEGER")
    }
}
