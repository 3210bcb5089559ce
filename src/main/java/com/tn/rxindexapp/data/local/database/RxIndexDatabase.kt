/*
 * Declares the Room database at schema version 25: the entity classes that make up its tables and
 * one abstract accessor per DAO. Room generates the implementation class. RxIndexDatabaseCtor
 * returns that class from initialize, and the DAO methods are implemented against it. The SQL in
 * Migrations.kt has to produce tables matching these entities, because Room checks the migrated
 * schema against them.
 */
package com.tn.rxindexapp.data.local.database

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tn.rxindexapp.data.local.database.dao.ClinicalTemplateDao
import com.tn.rxindexapp.data.local.database.dao.MedicineSuggestionDao
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.QueueDao
import com.tn.rxindexapp.data.local.database.dao.SavedMedicineDao
import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao
import com.tn.rxindexapp.data.local.database.dao.TemplateGroupDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.GenericDetailsCacheDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.InvestigationDao
import com.tn.rxindexapp.data.local.database.entity.ClinicalTemplateEntity
import com.tn.rxindexapp.data.local.database.entity.MedicineSuggestionEntity
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity
import com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity
import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import com.tn.rxindexapp.data.local.database.entity.TemplateGroupEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandSearchEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationCategoryEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.SyncStateEntity

/**
 * version = 25 matches MIGRATION_24_25, the last step in Migrations.kt. Raising the version needs
 * a new Migration starting at 25, or Room has no path for existing installs. exportSchema = true
 * makes Room write each version's schema as JSON. BrandSearchEntity maps to the FTS4 brand_search
 * table that MIGRATION_16_17 creates.
 */
@Database(
    entities = [
        SearchHistoryEntity::class,
        SavedMedicineEntity::class,
        PrescriptionEntity::class,
        MedicineSuggestionEntity::class,
        ReservedSerialEntity::class,
        ClinicalTemplateEntity::class,
        TemplateGroupEntity::class,
        // Catalogue: UUID-keyed generic/brand/manufacturer/indication tables.
        GenericEntity::class,
        BrandEntity::class,
        BrandSearchEntity::class,
        ManufacturerEntity::class,
        IndicationEntity::class,
        IndicationGenericEntity::class,
        SyncStateEntity::class,
        // Investigation catalogue: categories + investigations.
        InvestigationCategoryEntity::class,
        InvestigationEntity::class,
        // Generic details cache.
        GenericDetailsCacheEntity::class,
        // Local queue entries.
        QueueEntryEntity::class,
    ],
    version = 25,
    exportSchema = true,
)
/**
 * ConstructedBy points Room at RxIndexDatabaseCtor, whose initialize returns the generated
 * RxIndexDatabase_Impl. StringListConverter is applied to every entity and DAO in this database.
 */
@ConstructedBy(RxIndexDatabaseCtor::class)
@TypeConverters(StringListConverter::class)
abstract class RxIndexDatabase : RoomDatabase() {
    /**
     * Each abstract accessor is implemented by Room in the generated class and returns the DAO for
     * its tables.
     */
    abstract fun searchHistoryDao(): SearchHistoryDao

    abstract fun savedMedicineDao(): SavedMedicineDao

    abstract fun prescriptionDao(): PrescriptionDao

    abstract fun medicineSuggestionDao(): MedicineSuggestionDao

    abstract fun serialPoolDao(): SerialPoolDao

    abstract fun clinicalTemplateDao(): ClinicalTemplateDao

    abstract fun templateGroupDao(): TemplateGroupDao

    abstract fun catalogueDao(): CatalogueDao

    abstract fun catalogueSyncDao(): CatalogueSyncDao

    abstract fun investigationDao(): InvestigationDao

    abstract fun genericDetailsCacheDao(): GenericDetailsCacheDao

    abstract fun queueDao(): QueueDao

    companion object {
        /**
         * A compile-time constant, usable anywhere the database file name is needed.
         */
        const val DATABASE_NAME = "home_database"
    }
}
