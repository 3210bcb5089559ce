package com.tn.rxindexapp

import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.data.remote.network.httpClientEngine
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.di.initKoin
import io.ktor.client.engine.cio.CIO
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform

/** The stand-in backend of stubs/server.py, started once per test run on a free local port. */
object StubBackend {
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--review-after", "0")
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@lazy "http://127.0.0.1:$port/"
            Thread.sleep(100)
        }
        error("stubs/server.py did not start")
    }
}

/** A fresh temporary home for preferences and the database. */
fun newHome(): File = Files.createTempDirectory("rxindex-home").toFile()

/**
 * Starts the program's Koin graph as `initKoin` does, over [home], with the app pointed at the
 * stand-in backend (or at [baseUrl]); stops it afterwards.
 */
fun withStubApp(home: File = newHome(), baseUrl: String = StubBackend.url, block: suspend (Koin) -> Unit) = runBlocking {
    System.setProperty("user.home", home.path)
    BaseUrlProvider.baseUrl = baseUrl
    httpClientEngine = CIO
    stopKoin()
    initKoin()
    try {
        block(KoinPlatform.getKoin())
    } finally {
        stopKoin()
    }
}

/** Signs a doctor in at the stand-in with the code it hands out, and saves the session. */
suspend fun signInAtStub(koin: Koin, phone: String = "+8801712345678") {
    val api = koin.get<DoctorApi>()
    val code = api.requestOtp("PHONE", phone).devCode!!
    val tokens = api.verifyOtp("PHONE", phone, code, "test-device")
    koin.get<DoctorSessionManager>().saveSession(tokens.accessToken, tokens.refreshToken)
}

/** Polls [check] until it holds, failing after ten seconds. */
suspend fun awaitTrue(what: String, check: suspend () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for: $what")
        kotlinx.coroutines.delay(25)
    }
}
