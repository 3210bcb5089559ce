/*
 * Provides the settings tests' backend and app setup. SettingsServer answers the account endpoints
 * from in-memory maps and records every request. withSettingsApp installs the server as the HTTP
 * engine and starts a fresh Koin graph over a temporary home. signInTo works the real sign-in view
 * model until sign-in and its follow-up calls are done. Requests go from the program's HTTP client
 * through the MockEngine handler into SettingsServer.handle, which tries path and method in order
 * and hands anything unmatched to StandInServer. Tests seed and read the server's public fields
 * directly, and seeding meant for the bootstrap must happen before signInTo.
 */
package com.tn.rxindexapp.presentation.screens.settings

import com.tn.rxindexapp.data.remote.network.httpClientEngine
import com.tn.rxindexapp.di.initKoin
import com.tn.rxindexapp.presentation.StandInServer
import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform

/**
 * The account endpoints the settings screens call, kept in memory like the backend keeps them
 * (profile and chambers, public profile and photo, assistants, feedback, print settings, preferred
 * makers, catalogue). Sign-in and the rest go to StartHarness's [StandInServer].
 */
class SettingsServer {
    /**
     * Takes sign-in and every path not matched in handle; its code is the one signInTo reads back
     * after requesting it.
     */
    private val start = StandInServer()
    /**
     * Each request is stored as "METHOD path body" in arrival order; the copy-on-write list lets
     * tests scan it while the handler appends from another thread.
     */
    val calls: MutableList<String> = CopyOnWriteArrayList()
    val code get() = start.code
    /**
     * Reported by the profile, verification and public-profile replies; handle never changes it,
     * only tests do.
     */
    var verification = "UNVERIFIED"
    var name = ""
    var bmdc = ""
    /**
     * Holds degrees, designation and institute from profile PUTs; profile() falls back to empty
     * strings for any that are absent.
     */
    private val doctor = mutableMapOf<String, JsonElement>()
    /**
     * Insertion-ordered, so chambers come back in the order they were added; assistants below work
     * the same way.
     */
    val chambers = linkedMapOf<String, JsonObject>()
    var activeChamberId: String? = null
    private val publicProfile = mutableMapOf<String, JsonElement>()
    val assistants = linkedMapOf<String, JsonObject>()
    /**
     * Print settings start with header and footer on, medium spacing and A4; a PUT merges into
     * these.
     */
    var print: JsonObject = obj("headerOn" to true, "footerOn" to true, "topSpace" to "M", "bottomSpace" to "M", "paperSize" to "A4")
    /**
     * No preferred makers and a null updatedAt until the first PUT sets updatedAt to 1.
     */
    var preferred: JsonObject = obj("manufacturerUuids" to JsonArray(emptyList()), "updatedAt" to null)
    /** The catalogue page catalogue/sync serves (null: an empty catalogue). */
    var cataloguePage: JsonObject? = null
    /**
     * One counter feeds chamber, assistant and feedback ids and photo URLs, so ids are unique
     * across kinds: a first chamber POST without an id gets ch-1, and a following assistant gets
     * as-2.
     */
    private var ids = 0
    /**
     * Content-Type header sent with every reply, so the client reads the replies as JSON.
     */
    private val json = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())

    /**
     * split(' ')[1] is the path part of a recorded line, so a body that merely mentions the path
     * does not count as a match.
     */
    fun called(method: String, path: String) = calls.any { it.startsWith("$method ") && it.split(' ')[1].endsWith(path) }

    /**
     * Built from the current fields on each call, so every reply shows the latest edits, with
     * chambers in insertion order.
     */
    private fun profile() = obj(
        "id" to "doc-1", "name" to name, "bmdcNumber" to bmdc, "accountStatus" to "ACTIVE",
        "degrees" to (doctor["degrees"] ?: ""), "designation" to (doctor["designation"] ?: ""),
        "institute" to (doctor["institute"] ?: ""), "activeChamberId" to activeChamberId,
        "chambers" to JsonArray(chambers.values.toList()), "verification" to obj("status" to verification),
    )

    /**
     * On a Map plus, the right side wins, so the current verification overrides any
     * verificationStatus stored from a PUT.
     */
    private fun pub() = JsonObject(publicProfile + ("verificationStatus" to JsonPrimitive(verification)))

    /**
     * An extension on MockRequestHandleScope so it can call respond; the when takes the first
     * matching branch, so me/chambers/active must stay above the contains("me/chambers/")
     * branches, which would otherwise treat "active" as a chamber id.
     */
    suspend fun MockRequestHandleScope.handle(req: HttpRequestData): HttpResponseData {
        val path = req.url.encodedPath.removePrefix("/")
        // A body that cannot be read becomes empty, so the call is still recorded and answered.
        val bytes = runCatching { req.body.toByteArray() }.getOrDefault(ByteArray(0))
        val text = String(bytes)
        // Anything that is not a JSON object, an empty body included, becomes an empty object, and
        // str() then returns null.
        val body = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: JsonObject(emptyMap())
        val m = req.method
        calls += "${m.value} $path $text"
        fun ok(value: JsonElement) = respond(value.toString(), HttpStatusCode.OK, json)
        // JsonNull is itself a JsonPrimitive, hence the explicit check; a missing, null or
        // non-primitive field gives null, which the branches treat as "keep the current value".
        fun str(key: String) = (body[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        // The last path segment, used as the chamber or assistant id for PATCH and DELETE.
        val tail = path.substringAfterLast('/')
        return when {
            path.endsWith("me/bootstrap") && m == HttpMethod.Get -> ok(obj(
                "profile" to profile(), "printSettings" to print, "preferredManufacturers" to preferred,
                "assistants" to JsonArray(assistants.values.toList()),
            ))
            path.endsWith("me/profile") && m == HttpMethod.Get -> ok(profile())
            path.endsWith("me/profile") && m == HttpMethod.Put -> {
                name = str("name") ?: name
                // Prefers bmdcNumber, then bmdc; with neither present, the old value stays.
                bmdc = str("bmdcNumber") ?: str("bmdc") ?: bmdc
                listOf("degrees", "designation", "institute").forEach { k -> str(k)?.let { doctor[k] = JsonPrimitive(it) } }
                ok(profile())
            }
            // Matches any method; a body without chamberId sets the active chamber to null.
            path.endsWith("me/chambers/active") -> { activeChamberId = str("chamberId"); ok(obj()) }
            path.endsWith("me/chambers") && m == HttpMethod.Post -> {
                // Uses the client's id when one is sent, otherwise a new ch-N; sending an existing
                // id replaces that chamber.
                val id = str("id") ?: "ch-${++ids}"
                chambers[id] = JsonObject(body + ("id" to JsonPrimitive(id)))
                // The first chamber added becomes active while none is.
                if (activeChamberId == null) activeChamberId = id
                ok(chambers.getValue(id))
            }
            path.contains("me/chambers/") && m == HttpMethod.Patch -> {
                // Merges the body over the stored chamber with body keys winning; an unknown id
                // starts from empty and is created.
                chambers[tail] = JsonObject(chambers[tail].orEmpty() + body)
                ok(chambers.getValue(tail))
            }
            path.contains("me/chambers/") && m == HttpMethod.Delete -> { chambers.remove(tail); ok(obj()) }
            path.endsWith("me/verification") -> ok(obj("status" to verification))
            path.endsWith("public/specialties") -> ok(obj(
                "data" to JsonArray(listOf(obj("key" to "medicine", "label" to "Medicine"))), "otherKey" to "other",
            ))
            path.endsWith("me/public-profile/photo") -> {
                // Matches any method and ignores the body; each upload yields a new URL from the
                // shared counter.
                publicProfile["photoUrl"] = JsonPrimitive("https://media.example/p-${++ids}.jpg")
                ok(pub())
            }
            path.endsWith("me/public-profile") && m == HttpMethod.Put -> {
                // Null fields are skipped, so they keep their stored value instead of clearing it.
                body.forEach { (k, v) -> if (v !is JsonNull) publicProfile[k] = v }
                ok(pub())
            }
            path.endsWith("me/public-profile") -> ok(pub())
            path.endsWith("me/assistants") && m == HttpMethod.Get -> ok(obj("data" to JsonArray(assistants.values.toList())))
            path.endsWith("me/assistants") && m == HttpMethod.Post -> {
                val id = "as-${++ids}"
                // A new assistant gets as-N and pending true, and its null fields are dropped.
                assistants[id] = JsonObject(body.filterValues { it !is JsonNull } + ("id" to JsonPrimitive(id)) + ("pending" to JsonPrimitive(true)))
                ok(assistants.getValue(id))
            }
            path.contains("me/assistants/") && m == HttpMethod.Patch -> {
                // Works like the chamber PATCH, except that null fields are dropped so they cannot
                // overwrite stored ones.
                assistants[tail] = JsonObject(assistants[tail].orEmpty() + body.filterValues { it !is JsonNull })
                ok(assistants.getValue(tail))
            }
            path.contains("me/assistants/") && m == HttpMethod.Delete -> { assistants.remove(tail); ok(obj()) }
            // Echoes the feedback back with a new fb-N id unless one was sent, and createdAt fixed
            // at 1; nothing is stored, so tests check calls instead.
            path.endsWith("me/feedback") -> ok(obj(
                "id" to (str("id") ?: "fb-${++ids}"), "title" to (str("title") ?: ""), "message" to (str("message") ?: ""),
                "createdAt" to 1,
            ))
            path.endsWith("me/print-settings") && m == HttpMethod.Put -> { print = JsonObject(print + body); ok(print) }
            path.endsWith("me/print-settings") -> ok(print)
            path.endsWith("me/preferred-manufacturers") && m == HttpMethod.Put -> {
                // Keeps only manufacturerUuids, empty when absent, and stamps updatedAt 1 so a
                // saved list differs from the initial null.
                preferred = obj("manufacturerUuids" to (body["manufacturerUuids"] ?: JsonArray(emptyList())), "updatedAt" to 1)
                ok(preferred)
            }
            path.endsWith("me/preferred-manufacturers") -> ok(preferred)
            // Reports the served page's version, or 0 with no page, together with a full tier and
            // a complete profile.
            path.endsWith("catalogue/version") -> ok(obj(
                "version" to (cataloguePage?.get("version") ?: JsonPrimitive(0)), "tier" to "full", "profileComplete" to true,
            ))
            // With no page set, serves an empty page at version 0 with nothing more to fetch.
            path.endsWith("catalogue/sync") -> ok(cataloguePage ?: obj("version" to 0, "since" to 0, "hasMore" to false, "tier" to "full"))
            else -> with(start) { handle(req) }
        }
    }

    /**
     * obj turns Kotlin values into JSON; a List or Map must already be wrapped as JsonArray or
     * JsonObject, or error() throws, and a repeated key keeps its last value because associate
     * does.
     */
    companion object {
        /** A JSON object of plain values (strings, numbers, booleans, null or JSON). */
        fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) ->
            k to when (v) {
                null -> JsonNull
                is JsonElement -> v
                is String -> JsonPrimitive(v)
                is Number -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                else -> error("not JSON: $v")
            }
        })
    }
}

/**
 * Starts the program's Koin graph as `initKoin` does, over [home] (a fresh one unless given), with
 * [server] behind a MockEngine and the device online.
 */
fun withSettingsApp(
    home: File = Files.createTempDirectory("rxindex-settings").toFile(),
    server: SettingsServer = SettingsServer(),
    block: suspend (Koin, SettingsServer) -> Unit,
) = runBlocking {
    // Pointing user.home at the temporary directory means anything kept under the home directory
    // starts empty on each run.
    System.setProperty("user.home", home.path)
    System.setProperty("java.awt.headless", "true")
    // Set before the graph starts, so every request the program's client makes reaches
    // server.handle.
    httpClientEngine = MockEngine.config { addHandler { req -> with(server) { handle(req) } } }
    // Clears any graph left over from an earlier test, since Koin keeps one global context.
    stopKoin()
    initKoin()
    // Loaded after initKoin, so this always-online checker replaces the program's own.
    loadKoinModules(module {
        single<ConnectivityChecker> {
            object : ConnectivityChecker {
                override fun isOnline() = true
                override fun isDefinitelyOffline() = false
            }
        }
    })
    try {
        block(KoinPlatform.getKoin(), server)
    } finally {
        // The database stays open: work the test started (the catalogue sync after sign-in) may
        // still be running a statement on it, and the program never closes it while it runs.
        stopKoin()
    }
}

/** Signs in through the program's sign-in view model with the code [server] sent. */
suspend fun signInTo(koin: Koin, server: SettingsServer) {
    val viewModel = koin.get<com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel>()
    viewModel.requestCode("01712345678", "+880")
    com.tn.rxindexapp.presentation.eventually("a code was sent") { server.code.isNotEmpty() && !viewModel.loading.value }
    viewModel.verifyCode(server.code)
    val session = koin.get<com.tn.rxindexapp.data.session.DoctorSessionManager>()
    // A token in the session marks sign-in itself as done, though its follow-up calls may still be
    // running.
    com.tn.rxindexapp.presentation.eventually("signed in") { session.currentAccessToken() != null }
    // Sign-in adopts the bootstrap, then pulls print settings and the public profile before the
    // prescription sync: wait for all of it, so it doesn't land over the test's own edits.
    com.tn.rxindexapp.presentation.eventually("sign-in finished") {
        // The sign-in phase leaving None and the prescription-version GET together show that the
        // follow-up calls have run.
        viewModel.postSignInPhase.value != com.tn.rxindexapp.presentation.screens.auth.PostSignInPhase.None &&
            server.called("GET", "me/prescriptions/version")
    }
}
