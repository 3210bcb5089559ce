/*
 * Exercises the app's SQLite database through the Koin platform and DAO modules, against a real
 * file inside a temporary home directory. Before each test, open points user.home at that
 * directory and then builds a new container. After each test, close shuts the database and the
 * container, restores user.home and deletes the directory. Flow queries are checked through watch,
 * which buffers every emission so a test can write and then receive the next value in order. The
 * migration test closes and rebuilds the container so that a database file edited by hand is
 * opened again.
 */
package com.tn.rxindexapp.data.local.database

import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import com.tn.rxindexapp.data.local.database.dao.ClinicalTemplateDao
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.data.local.database.dao.QueueDao
import com.tn.rxindexapp.data.local.database.dao.SavedMedicineDao
import com.tn.rxindexapp.data.local.database.dao.SearchHistoryDao
import com.tn.rxindexapp.data.local.database.dao.SerialPoolDao
import com.tn.rxindexapp.data.local.database.dao.TemplateGroupDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.dao.catalogue.GenericDetailsCacheDao
import com.tn.rxindexapp.data.local.database.entity.ClinicalTemplateEntity
import com.tn.rxindexapp.data.local.database.entity.PrescriptionEntity
import com.tn.rxindexapp.data.local.database.entity.QueueEntryEntity
import com.tn.rxindexapp.data.local.database.entity.ReservedSerialEntity
import com.tn.rxindexapp.data.local.database.entity.SavedMedicineEntity
import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import com.tn.rxindexapp.data.local.database.entity.TemplateGroupEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericDetailsCacheEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity
import com.tn.rxindexapp.di.daoModule
import com.tn.rxindexapp.di.platformModule
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import java.io.File
import java.nio.file.Files

/**
 * The database as the platform module builds it (bundled driver, file under the user's home), in a
 * temp home, with each DAO driven the way its job drives it.
 */
class RxIndexDatabaseTest {
    /**
     * JUnit 4 makes a new instance of the class for each test method, so every test gets its own
     * empty directory.
     */
    private val home: File = Files.createTempDirectory("rxindex-db").toFile()
    /**
     * Read before any test changes the property, so close can put it back and later tests in the
     * same JVM do not inherit this temporary home.
     */
    private val previousHome = System.getProperty("user.home")
    private lateinit var koin: Koin

    /**
     * Order matters here: user.home is set before newKoin, because the database file is expected
     * under the home that is in effect when the container builds it.
     */
    @Before
    fun open() {
        System.setProperty("user.home", home.absolutePath)
        koin = newKoin()
    }

    /**
     * The database and the container are closed before the directory is deleted, so no open handle
     * remains on the file being removed.
     */
    @After
    fun close() {
        koin.get<RxIndexDatabase>().close()
        koin.close()
        System.setProperty("user.home", previousHome)
        home.deleteRecursively()
    }

    /**
     * koinApplication builds a standalone container that is not registered as the global one, so
     * tests never share singletons with each other or with the global graph.
     */
    private fun newKoin(): Koin = koinApplication { modules(platformModule(), daoModule) }.koin

    /**
     * The path where the database file is expected under the temporary home; the migration test
     * edits this file directly through the raw driver.
     */
    private val dbFile get() = File(home, ".rxindex/home_database.db")

    /** Collects [flow] into a channel, runs [block] with it, then stops collecting. */
    private suspend fun <T> watch(flow: Flow<T>, block: suspend (Channel<T>) -> Unit) = coroutineScope {
        // The channel is unbounded, so the collector never suspends on send and no emission is
        // lost while the block is waiting between receives.
        val emissions = Channel<T>(Channel.UNLIMITED)
        // This runs as a child of coroutineScope. Its first emission is the query's current
        // result, which each test receives before it writes anything.
        val job = launch { flow.collect { emissions.send(it) } }
        try {
            // The ten-second cap turns a missing emission into a timeout exception instead of a
            // test that hangs.
            withTimeout(10_000) { block(emissions) }
        } finally {
            // The collector must be cancelled here. Without it, coroutineScope would wait forever
            // for a flow that never completes.
            job.cancel()
        }
    }

    /**
     * The first write goes through the DAO at the current schema. Everything is then closed so
     * that the raw driver can change the file with no other connection open.
     */
    @Test
    fun newFileOpensAndAFileOfVersion24MigratesAndValidates(): Unit = runBlocking {
        val saved = koin.get<SavedMedicineDao>()
        saved.insert(SavedMedicineEntity("b1", "Napa", "Paracetamol", "500 mg", null, 1L))
        // Confirms that the file exists at the path dbFile expects, which the raw driver below
        // depends on.
        assertTrue(dbFile.exists())
        // Both the database and the container are closed, so the next newKoin builds a new
        // database instance that opens the edited file again.
        koin.get<RxIndexDatabase>().close()
        koin.close()

        // Put the file back to version 24: sync_state without profile_complete.
        BundledSQLiteDriver().open(dbFile.absolutePath).apply {
            execSQL("ALTER TABLE sync_state DROP COLUMN profile_complete")
            // user_version is the SQLite header field that a migrating opener reads to decide
            // which migrations to run.
            execSQL("PRAGMA user_version = 24")
            close()
        }

        // Reopening runs MIGRATION_24_25 and then checks every table against onValidateSchema.
        koin = newKoin()
        // The row written before the downgrade must survive the migration.
        assertTrue(koin.get<SavedMedicineDao>().isSaved("b1"))
        // This writes to the column the downgrade removed, so a migration that did not restore it
        // would fail here.
        koin.get<CatalogueSyncDao>().setProfileComplete(true)
    }

    /**
     * The first receive gets the empty table. The second gets the new result of the query after
     * the insert.
     */
    @Test
    fun searchHistoryKeepsTheNewestAndTheFlowEmitsAfterAWrite(): Unit = runBlocking {
        val dao = koin.get<SearchHistoryDao>()
        watch(dao.getRecentSearches(20)) { emissions ->
            assertEquals(emptyList<SearchHistoryEntity>(), emissions.receive())
            dao.insert(SearchHistoryEntity(query = "napa", timestamp = 1L))
            assertEquals(listOf("napa"), emissions.receive().map { it.query })
        }
        // Three more rows follow: two for medicine b1 and one for b2, at timestamps 2, 3 and 4.
        dao.insert(SearchHistoryEntity(query = "Napa", medicineId = "b1", medicineName = "Napa", timestamp = 2L))
        dao.insert(SearchHistoryEntity(query = "Ace", medicineId = "b2", medicineName = "Ace", timestamp = 3L))
        dao.insert(SearchHistoryEntity(query = "Napa", medicineId = "b1", medicineName = "Napa", timestamp = 4L))
        // Removes both b1 rows. Only the first napa search from timestamp 1 and Ace at timestamp 3
        // may remain.
        dao.deleteByMedicineId("b1")
        // This trims the table to one row, and the test expects that row to be Ace at timestamp 3,
        // the newest one left.
        dao.deleteOldestIfExceeds(1)
        assertEquals(listOf("b2"), dao.getRecentSearches(20).first().map { it.medicineId })
        dao.clearAll()
        assertEquals(0, dao.getRecentSearches(20).first().size)
    }

    /**
     * observeIsSaved first emits false for an id it does not know, and then true once a row with
     * that id exists.
     */
    @Test
    fun savedMedicineKeepsTheFirstSaveAndObserversSeeChanges(): Unit = runBlocking {
        val dao = koin.get<SavedMedicineDao>()
        watch(dao.observeIsSaved("b1")) { emissions ->
            assertFalse(emissions.receive())
            dao.insert(SavedMedicineEntity("b1", "Napa", "Paracetamol", "500 mg", "Beximco", 10L))
            assertTrue(emissions.receive())
            // A second save of the same medicine is ignored.
            dao.insert(SavedMedicineEntity("b1", "Napa", "Paracetamol", "500 mg", null, 20L))
            // The next value read must be false. This means the ignored second insert did not
            // produce another emission of true before the delete.
            dao.delete("b1")
            assertFalse(emissions.receive())
        }
        // A second watch starts after b1 was deleted, so the first list it gets is empty.
        watch(dao.observeAll()) { emissions ->
            assertEquals(0, emissions.receive().size)
            dao.insert(SavedMedicineEntity("b2", "Ace", "Paracetamol", "500 mg", null, 30L))
            assertEquals(listOf(30L), emissions.receive().map { it.savedAt })
        }
    }

    /**
     * A prescription row marked localOnly is a draft. Upload state, deletion marks and the page
     * cursor are all kept with the rows.
     */
    @Test
    fun prescriptionsSyncStateAndSerials(): Unit = runBlocking {
        val dao = koin.get<PrescriptionDao>()
        dao.upsert(PrescriptionEntity(id = "rx1", updatedAt = 1L, payload = "{}"))
        dao.upsert(PrescriptionEntity(id = "draft", updatedAt = 2L, payload = "{}", localOnly = true))
        // Both new rows are expected among the pending uploads, the local-only draft included.
        assertEquals(setOf("rx1", "draft"), dao.getPendingUploads().map { it.id }.toSet())
        assertEquals(listOf("draft"), dao.getAll().filter { it.localOnly }.map { it.id })

        // A finished prescription counts while its upload is still pending.
        assertEquals(1, dao.countExcludingDrafts())
        // Stores server row version 7 for rx1. The row still counts as a finished prescription
        // afterwards.
        dao.markUploaded("rx1", 7L)
        assertEquals(7L, dao.rowVersionOf("rx1"))
        assertEquals(1, dao.countExcludingDrafts())
        // Replaces only the payload, which reads back unchanged.
        dao.stampPayload("rx1", "{\"serial\":\"A-1\"}")
        assertEquals("{\"serial\":\"A-1\"}", dao.getById("rx1")?.payload)
        // Called on the finished rx1, this leaves the row in place. Called on the draft, it
        // removes the row; the two asserts below check both cases.
        dao.deleteDraftById("rx1")
        dao.deleteDraftById("draft")
        assertNull(dao.getById("draft"))
        assertEquals("rx1", dao.getById("rx1")?.id)
        // The row is kept, but it is now listed both for deletion and among the dirty ids.
        dao.markDeleted("rx1")
        assertEquals(listOf("rx1"), dao.getPendingDeletionIds())
        assertEquals(listOf("rx1"), dao.getDirtyIds())

        // No page has been applied yet, so there is no cursor.
        assertNull(dao.getCursor())
        // One call inserts rx2, removes rx1 through the list of deleted ids, and stores cursor 42.
        dao.applyServerPage(listOf(PrescriptionEntity("rx2", 3L, "{}", rowVersion = 9L, dirty = false)), listOf("rx1"), 42L)
        assertEquals(42L, dao.getCursor())
        assertEquals(listOf("rx2"), dao.getAll().map { it.id })

        val serials = koin.get<SerialPoolDao>()
        // count is given the time to compare expiry against. At time 0 neither serial has expired,
        // so both count.
        serials.insertAll(listOf(ReservedSerialEntity("S-2", 2L), ReservedSerialEntity("S-1", 1L, expiresAt = 5L)))
        assertEquals(2, serials.count(0L))
        // S-1 expired long ago by the clock, so take() hands out S-2.
        assertEquals("S-2", serials.take())
        // S-2 has been taken. S-1 still counts at time 0, even though it has expired by the real
        // clock.
        assertEquals(1, serials.count(0L))
    }

    /**
     * The first value of each flow is empty. The next value holds only the row just written, a
     * committed row in one flow and a localOnly draft in the other.
     */
    @Test
    fun prescriptionFlowsSplitDraftsFromCommittedRows(): Unit = runBlocking {
        val dao = koin.get<PrescriptionDao>()
        watch(dao.observeExcludingDrafts()) { emissions ->
            assertEquals(0, emissions.receive().size)
            dao.upsert(PrescriptionEntity(id = "rx1", updatedAt = 1L, payload = "{}"))
            assertEquals(listOf("rx1"), emissions.receive().map { it.id })
        }
        watch(dao.observeDrafts()) { emissions ->
            assertEquals(0, emissions.receive().size)
            dao.upsert(PrescriptionEntity(id = "d1", updatedAt = 2L, payload = "{}", localOnly = true))
            assertEquals(listOf("d1"), emissions.receive().map { it.id })
        }
    }

    /**
     * The synced-at time and the page cursor are stored separately, and both are read back later.
     */
    @Test
    fun queueEntriesAndTheirSyncState(): Unit = runBlocking {
        val dao = koin.get<QueueDao>()
        dao.setSyncedAt(1_700L)
        // Three entries for the same day, on chambers c1 and c2 and one with no chamber. The page
        // also sets cursor 5.
        dao.applyServerPage(
            listOf(
                QueueEntryEntity("q1", "{}", "2026-12-16", "c1", 1L),
                QueueEntryEntity("q2", "{}", "2026-12-16", "c2", 1L),
                QueueEntryEntity("q3", "{}", "2026-12-16", null, 1L),
            ),
            newCursor = 5L,
        )
        // The upsert replaces the payload of q1.
        dao.upsertAll(listOf(QueueEntryEntity("q1", "{\"called\":true}", "2026-12-16", "c1", 2L)))
        assertEquals(listOf("{\"called\":true}"), dao.forDay("2026-12-16", "c1").map { it.payload })
        // A doctor without a chamber reads the rows stored without one.
        assertEquals(listOf("q3"), dao.forDay("2026-12-16", null).map { it.id })
        assertEquals(5L, dao.getCursor())
        assertEquals(1_700L, dao.getSyncedAt())
        // With q1 gone, chamber c1 has nothing left for that day.
        dao.deleteById("q1")
        assertEquals(0, dao.forDay("2026-12-16", "c1").size)
        // Clears the rest, including the entry for c2.
        dao.deleteAll()
        assertEquals(0, dao.forDay("2026-12-16", "c2").size)
    }

    @Test
    fun cataloguePageIsSearchableAndItsSyncStateIsRead(): Unit = runBlocking {
        val sync = koin.get<CatalogueSyncDao>()
        val generic = GenericEntity(
            "g1", "paracetamol", "Paracetamol", null, null, null, null, null, null, null, null, null, null, null,
            10, "ACTIVE", 1L,
        )
        // One call stores the rows along with the sync fields: committed version 3, no walk
        // cursor, tier full and profile incomplete.
        sync.applyPage(
            manufacturers = listOf(ManufacturerEntity("m1", "Beximco", "ACTIVE", 1L)),
            generics = listOf(generic),
            indications = emptyList(),
            brands = listOf(BrandEntity("b1", "napa", "Napa", "Tablet", "500 mg", null, "1.20", 5, "g1", "m1", "ACTIVE", 1L)),
            indicationGenerics = emptyList(),
            investigationCategories = emptyList(),
            investigations = emptyList(),
            committedVersion = 3L,
            cursor = null,
            tier = "full",
            profileComplete = false,
        )
        assertEquals(3L, sync.getDbVersion())
        assertEquals("full", sync.getTier())
        assertEquals(false, sync.getProfileComplete())
        assertNull(sync.getWalkCursor())

        val catalogue = koin.get<CatalogueDao>()
        // The first argument carries a trailing star and the second does not. The hit for Napa
        // carries its manufacturer's name, taken from the manufacturers table.
        assertEquals(listOf("Beximco"), catalogue.searchBrandsIndexed("nap*", "nap").map { it.manufacturer_name })

        // A renamed manufacturer on a later page re-indexes its brands.
        sync.applyPage(
            listOf(ManufacturerEntity("m1", "Beximco Pharma", "ACTIVE", 2L)), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), 3L, "next", null, false,
        )
        // The second page passed the cursor next, which is now stored as the walk cursor.
        assertEquals("next", sync.getWalkCursor())
        // b1 matches the word pharma, which appears only in the manufacturer's new name. The
        // brand's search data was therefore updated by a page that held no brand rows.
        assertEquals(listOf("b1"), catalogue.searchBrandsIndexed("pharma*", "pharma").map { it.id })

        val details = koin.get<GenericDetailsCacheDao>()
        details.put(GenericDetailsCacheEntity("g1", 1L, "{}", 1L))
        sync.setTier("basic")
        sync.setProfileComplete(true)
        assertEquals("basic", sync.getTier())
        assertEquals(true, sync.getProfileComplete())
        // Empties the cache that was written through GenericDetailsCacheDao a few lines earlier.
        sync.dropAllDetails()
        assertNull(details.get("g1"))
    }

    @Test
    fun templatesAndGroupsAreStoredAndCounted(): Unit = runBlocking {
        val templates = koin.get<ClinicalTemplateDao>()
        templates.upsert(ClinicalTemplateEntity(id = "t1", section = "ADVICE", builtInKey = "rest", name = "Rest", lines = "Rest\nFluids", updatedAt = 1L))
        // After one bump the count reads 1, so a new template starts at 0 uses.
        templates.bumpUses("t1")
        assertEquals(1, templates.findByBuiltInKey("rest")?.uses)

        val groups = koin.get<TemplateGroupDao>()
        watch(groups.observeAll()) { emissions ->
            assertEquals(0, emissions.receive().size)
            groups.upsert(TemplateGroupEntity(id = "g1", name = "Fever", templateIds = "t1", updatedAt = 1L))
            assertEquals(listOf("t1"), emissions.receive().map { it.templateIds })
        }
        // The group's bump and delete are only required not to throw; neither result is read back.
        groups.bumpUses("g1")
        groups.deleteById("g1")
        templates.deleteAll()
        assertEquals(0, templates.getAll().size)
    }
}
