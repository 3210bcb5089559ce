package com.tn.rxindexapp.presentation.screens

import androidx.lifecycle.SavedStateHandle
import com.tn.rxindexapp.data.local.database.dao.catalogue.CatalogueSyncDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.BrandEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.GenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.IndicationGenericEntity
import com.tn.rxindexapp.data.local.database.entity.catalogue.ManufacturerEntity
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.di.initKoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import java.io.File
import java.nio.file.Files

/**
 * The program's Koin graph over a fresh database and preferences in a temp home, with the
 * catalogue filled through the sync DAO's `applyPage`, as catalogue sync fills it. The base URL
 * points at a closed port on this machine, so nothing leaves it.
 */
class CatalogueFixture(tier: String) : AutoCloseable {
    private val home: File = Files.createTempDirectory("rxindex-test").toFile()
    private val previousHome = System.getProperty("user.home")
    val koin: Koin

    init {
        System.setProperty("user.home", home.absolutePath)
        BaseUrlProvider.baseUrl = "http://127.0.0.1:9/"
        initKoin()
        koin = GlobalContext.get()
        applyPage(generics = listOf(paracetamol, omeprazole), tier = tier, firstPage = true)
    }

    /** Applies one sync page: the whole fixture catalogue on the first page, else only [generics]. */
    fun applyPage(generics: List<GenericEntity>, tier: String, firstPage: Boolean = false) = runBlocking {
        koin.get<CatalogueSyncDao>().applyPage(
            manufacturers = if (firstPage) manufacturers else emptyList(),
            generics = generics,
            indications = if (firstPage) indications else emptyList(),
            brands = if (firstPage) brands else emptyList(),
            indicationGenerics = if (firstPage) links else emptyList(),
            investigationCategories = emptyList(),
            investigations = emptyList(),
            committedVersion = if (firstPage) 1L else 2L,
            cursor = null,
            tier = tier,
            profileComplete = true,
        )
    }

    /** A view model as the program's Koin module builds it, with a fresh saved state. */
    inline fun <reified T : Any> viewModel(): T = koin.get(parameters = { parametersOf(SavedStateHandle()) })

    /** Leaves the database open, as the program does, so work still running on it isn't cut off. */
    override fun close() {
        stopKoin()
        System.setProperty("user.home", previousHome)
        home.deleteRecursively()
    }

    companion object {
        const val NAPA = "b-napa"
        const val ACE = "b-ace"
        const val FAST = "b-fast"
        const val SECLO = "b-seclo"
        const val FEVER = "i-fever"

        private fun generic(id: String, name: String, monograph: Boolean) = GenericEntity(
            id = id, slug = name.lowercase(), name = name,
            indications = "Fever and mild to moderate pain".takeIf { monograph },
            adult_dose = "500 mg to 1 g every 4 to 6 hours".takeIf { monograph },
            child_dose = "10 to 15 mg/kg every 4 to 6 hours".takeIf { monograph },
            renal_dose = null,
            administration = null,
            contraindications = "Severe hepatic impairment".takeIf { monograph },
            precautions = null,
            pregnancy_lactation = null,
            interactions = null,
            adverse_effects = "Rash; rarely blood disorders".takeIf { monograph },
            mechanism_of_action = null,
            popularity = 10, status = "ACTIVE", row_version = 1L,
        )

        val paracetamol = generic("g-paracetamol", "Paracetamol", monograph = true)

        /** Paracetamol as a basic-tier page carries it: the monograph columns withheld. */
        val paracetamolBasic = generic("g-paracetamol", "Paracetamol", monograph = false).copy(row_version = 2L)
        private val omeprazole = generic("g-omeprazole", "Omeprazole", monograph = false)

        private val manufacturers = listOf(
            ManufacturerEntity("m-beximco", "Beximco Pharmaceuticals Ltd.", "ACTIVE", 1L),
            ManufacturerEntity("m-square", "Square Pharmaceuticals Ltd.", "ACTIVE", 1L),
            ManufacturerEntity("m-incepta", "Incepta Pharmaceuticals Ltd.", "ACTIVE", 1L),
        )

        private fun brand(id: String, name: String, generic: String, maker: String, form: String, strength: String) = BrandEntity(
            id = id, slug = name.lowercase(), name = name,
            dosage_form = form, strength = strength, pack_size = "10 x 10", price = "1.20",
            popularity = 5, generic_uuid = generic, manufacturer_uuid = maker,
            status = "ACTIVE", row_version = 1L,
        )

        private val brands = listOf(
            brand(NAPA, "Napa", "g-paracetamol", "m-beximco", "Tablet", "500 mg"),
            brand(ACE, "Ace", "g-paracetamol", "m-square", "Tablet", "500 mg"),
            brand(FAST, "Fast", "g-paracetamol", "m-incepta", "Tablet", "500 mg"),
            brand(SECLO, "Seclo", "g-omeprazole", "m-square", "Capsule", "20 mg"),
        )

        private val indications = listOf(
            IndicationEntity(FEVER, "fever", "Fever", "ACTIVE", 1L),
            IndicationEntity("i-ulcer", "peptic-ulcer", "Peptic ulcer", "ACTIVE", 1L),
        )

        private val links = listOf(
            IndicationGenericEntity(FEVER, "g-paracetamol", "ACTIVE", 1L),
            IndicationGenericEntity("i-ulcer", "g-omeprazole", "ACTIVE", 1L),
        )
    }
}

/** The first value of this flow that satisfies [predicate], within ten seconds. */
fun <T> Flow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(predicate) } }
