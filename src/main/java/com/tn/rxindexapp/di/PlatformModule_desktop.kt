package com.tn.rxindexapp.di

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL

import com.tn.rxindexapp.data.local.database.MIGRATION_10_11
import com.tn.rxindexapp.data.local.database.MIGRATION_11_12
import com.tn.rxindexapp.data.local.database.MIGRATION_12_13
import com.tn.rxindexapp.data.local.database.MIGRATION_13_14
import com.tn.rxindexapp.data.local.database.MIGRATION_14_15
import com.tn.rxindexapp.data.local.database.MIGRATION_15_16
import com.tn.rxindexapp.data.local.database.MIGRATION_16_17
import com.tn.rxindexapp.data.local.database.MIGRATION_17_18
import com.tn.rxindexapp.data.local.database.MIGRATION_18_19
import com.tn.rxindexapp.data.local.database.MIGRATION_19_20
import com.tn.rxindexapp.data.local.database.MIGRATION_20_21
import com.tn.rxindexapp.data.local.database.MIGRATION_21_22
import com.tn.rxindexapp.data.local.database.MIGRATION_22_23
import com.tn.rxindexapp.data.local.database.MIGRATION_23_24
import com.tn.rxindexapp.data.local.database.MIGRATION_24_25
import com.tn.rxindexapp.data.local.database.MIGRATION_7_8
import com.tn.rxindexapp.data.local.database.MIGRATION_8_9
import com.tn.rxindexapp.data.local.database.MIGRATION_9_10
import com.tn.rxindexapp.data.local.database.RxIndexDatabase
import com.tn.rxindexapp.data.local.database.desktopDatabaseDir
import com.tn.rxindexapp.data.local.datastore.DesktopDataStore
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.review.ReviewGateImpl
import com.tn.rxindexapp.domain.firebase.BaseUrlRepository
import com.tn.rxindexapp.domain.firebase.NoOpBaseUrlRepository
import com.tn.rxindexapp.domain.review.ReviewGate
import com.tn.rxindexapp.domain.review.ReviewLauncher
import com.tn.rxindexapp.domain.review.ReviewStore
import com.tn.rxindexapp.service.DesktopPrescriptionPrintService
import com.tn.rxindexapp.service.DesktopWhatsAppShareService
import com.tn.rxindexapp.service.NoOpVoiceToTextParser
import com.tn.rxindexapp.service.NoopReviewLauncher
import com.tn.rxindexapp.service.NoopReviewStore
import com.tn.rxindexapp.service.PrescriptionPrintService
import com.tn.rxindexapp.service.VoiceToTextParser
import com.tn.rxindexapp.service.WhatsAppShareService
import com.tn.rxindexapp.util.analytics.AnalyticsTracker
import com.tn.rxindexapp.util.analytics.NoOpAnalyticsTracker
import com.tn.rxindexapp.util.logging.DesktopErrorLogger
import com.tn.rxindexapp.util.logging.ErrorLogger
import com.tn.rxindexapp.util.network.ConnectivityChecker
import com.tn.rxindexapp.util.network.DesktopConnectivityChecker

import kotlinx.coroutines.Dispatchers

import org.koin.core.module.Module
import org.koin.dsl.module

fun platformModule(): Module = module {
    single<Prefs> { DesktopDataStore() }

    single<RxIndexDatabase> {
        // The same name is used to pick the directory through `desktopDatabaseDir` and as the file
        // name inside it, so the database lives at `dbDir/home_database.db`.
        val dbName = "home_database.db"
        val dbDir = desktopDatabaseDir(dbName)
        val dbFile = java.io.File(dbDir, dbName)
        // The tmp subdirectory is created when this singleton is first resolved, so it already
        // exists by the time the open callback points SQLite's temp storage at it.
        val tmpDir = java
            .io
            .File(dbDir, "tmp")
            .apply {
                if (!exists()) mkdirs()
            }
        // Room receives an absolute path, so where the file goes does not depend on the working
        // directory.
        Room
            .databaseBuilder<RxIndexDatabase>(
                name = dbFile.absolutePath
            ).setDriver(BundledSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            // Keeps the rollback journal on disk in truncate mode, temp storage in memory, and points
            // temp_store_directory at the writable tmp dir; failures are ignored.
            .addCallback(object : RoomDatabase.Callback() {
                override fun onOpen(connection: SQLiteConnection) {
                    runCatching {
                        connection.execSQL(
                            "PRAGMA journal_mode = TRUNCATE"
                        )
                    }
                    val safeTmpPath = tmpDir
                        .absolutePath
                        .replace("'", "''")
                    runCatching {
                        connection.execSQL(
                            "PRAGMA temp_store_directory = '$safeTmpPath'"
                        )
                    }
                    runCatching {
                        connection.execSQL("PRAGMA temp_store = MEMORY")
                    }
                }
            }).setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .addMigrations(
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16,
                MIGRATION_16_17,
                MIGRATION_17_18,
                MIGRATION_18_19,
                MIGRATION_19_20,
                MIGRATION_20_21,
                MIGRATION_21_22,
                MIGRATION_22_23,
                MIGRATION_23_24,
                MIGRATION_24_25
            ).fallbackToDestructiveMigration(dropAllTables = true)
            .build()
    }

    // These bindings use desktop or no-op classes. Callers receive working objects whether or not
    // a feature does anything on this platform.
    single<AnalyticsTracker> { NoOpAnalyticsTracker() }
    single<ErrorLogger> { DesktopErrorLogger() }
    single<ConnectivityChecker> { DesktopConnectivityChecker() }
    single<BaseUrlRepository> { NoOpBaseUrlRepository() }
    single<VoiceToTextParser> { NoOpVoiceToTextParser() }
    single<WhatsAppShareService> { DesktopWhatsAppShareService() }
    single<PrescriptionPrintService> { DesktopPrescriptionPrintService() }

    // The review store and launcher are no-ops on desktop.
    single<ReviewStore> { NoopReviewStore() }
    single<ReviewLauncher> { NoopReviewLauncher() }
    // `get()` asks Koin to resolve the constructor argument by type from the loaded modules. If no
    // matching binding is loaded, resolving `ReviewGate` throws at first use rather than at
    // startup.
    single<ReviewGate> { ReviewGateImpl(get()) }
}
