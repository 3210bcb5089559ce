package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.data.remote.network.httpClientEngine
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.di.initKoin
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.DoseAmount
import com.tn.rxindexapp.domain.model.dosing.Frequency
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.model.dosing.TreatmentDuration
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.preview.RxPreviewViewModel
import com.tn.rxindexapp.data.local.database.dao.PrescriptionDao
import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertTrue
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform

/** The serial the stand-in server assigns to every uploaded prescription. */
const val SERVER_SERIAL = "KQ7-3829"

/** Bodies of the prescriptions the stand-in server received. */
val uploads: MutableList<String> = CopyOnWriteArrayList()

/**
 * Starts the program's Koin graph as `initKoin` does, over a fresh temporary home (preferences and
 * database) and temp folder, with a MockEngine answering the prescription endpoints the way the
 * backend does, and the device online.
 */
fun withRxApp(block: suspend (Koin, File) -> Unit) = runBlocking {
    val savedProps = listOf("user.home", "java.io.tmpdir").associateWith { System.getProperty(it) }
    val savedEngine = httpClientEngine
    val home = Files.createTempDirectory("rxindex-home").toFile()
    System.setProperty("user.home", home.path)
    System.setProperty("java.io.tmpdir", home.path)
    System.setProperty("java.awt.headless", "true")
    uploads.clear()
    val json = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())
    httpClientEngine = MockEngine.config {
        addHandler { req ->
            val path = req.url.encodedPath
            when {
                path.endsWith("me/prescriptions/version") -> respond("""{"version":0}""", HttpStatusCode.OK, json)
                path.endsWith("me/prescriptions/sync") ->
                    respond("""{"version":0,"since":0,"hasMore":false,"prescriptions":[]}""", HttpStatusCode.OK, json)
                path.endsWith("me/prescriptions/serials/reserve") -> respond("""{"v":1,"serials":[]}""", HttpStatusCode.OK, json)
                path.endsWith("me/prescriptions") && req.method == HttpMethod.Post -> {
                    val body = String(req.body.toByteArray())
                    uploads += body
                    // The server stores the row, assigns its serial and a row version.
                    val saved = buildJsonObject {
                        Json.parseToJsonElement(body).jsonObject.forEach { (k, v) -> put(k, v) }
                        put("serial", JsonPrimitive(SERVER_SERIAL))
                        put("rowVersion", JsonPrimitive(1))
                    }
                    respond(saved.toString(), HttpStatusCode.OK, json)
                }
                else -> respond("""{}""", HttpStatusCode.NotFound, json)
            }
        }
    }
    stopKoin()
    initKoin()
    loadKoinModules(module {
        single<ConnectivityChecker> {
            object : ConnectivityChecker {
                override fun isOnline() = true
                override fun isDefinitelyOffline() = false
            }
        }
    })
    try {
        block(KoinPlatform.getKoin(), home)
    } finally {
        stopKoin()
        httpClientEngine = savedEngine
        savedProps.forEach { (k, v) -> System.setProperty(k, v) }
    }
}

/** Polls [check] until it holds, failing after fifteen seconds. */
suspend fun awaitUntil(what: String, check: suspend () -> Boolean) {
    runCatching { withTimeout(15_000) { while (!check()) delay(25) } }
    assertTrue("timed out waiting for: $what", check())
}

fun tablet(id: String, name: String, generic: String, regimen: Regimen? = null) =
    PrescriptionItem.DatabaseMedicine(medicineId = id, name = name, genericName = generic, strength = "500 mg", form = "Tablet", regimen = regimen)

/** 1+0+1 for [days] days. */
fun twiceDaily(days: Int) = Regimen(
    amount = DoseAmount(1.0, DosageUnit.TABLET),
    frequency = Frequency.MorningNoonNight(1.0, 0.0, 1.0),
    duration = TreatmentDuration.For(days, TreatmentDuration.Unit.DAYS),
)

/**
 * Writes a prescription in the builder (patient, two medicines with their dosage, clinical notes),
 * then hands it over from the preview as a PDF, which saves it for upload and syncs it for its
 * serial. Returns the prescription's id.
 */
suspend fun buildAndHandOver(koin: Koin): String {
    val builder = koin.get<RxBuilderViewModel>()
    builder.onNameChange("Rahima Begum")
    builder.onAgeChange("34")
    builder.addMedicine(tablet("b-napa", "Napa", "Paracetamol", twiceDaily(5)))
    builder.addMedicine(tablet("b-seclo", "Seclo", "Omeprazole 20 mg", twiceDaily(14)))
    builder.addClinLine(ClinId.CC, "Fever for 3 days")
    builder.addClinLine(ClinId.ADVICE, "Drink plenty of water")
    val id = koin.get<RxDraftStore>().draftId
    koin.get<DoctorSessionManager>().saveSession("access-token", "refresh-token")
    koin.get<RxPreviewViewModel>().sharePdf()
    val dao = koin.get<PrescriptionDao>()
    awaitUntil("the prescription synced") { dao.getById(id)?.dirty == false && saved(koin, id).serial == SERVER_SERIAL }
    return id
}

/** The prescription as the repository reads it back. */
suspend fun saved(koin: Koin, id: String): Prescription =
    (koin.get<PrescriptionRepository>().getPrescriptionById(id) as ApiResponse.Success).data
