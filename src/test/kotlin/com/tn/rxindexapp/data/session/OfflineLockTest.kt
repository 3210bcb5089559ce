package com.tn.rxindexapp.data.session

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tn.rxindexapp.StubBackend
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import com.tn.rxindexapp.presentation.offline.OfflineLockHost
import com.tn.rxindexapp.ui.theme.RxindexTheme
import com.tn.rxindexapp.util.nowMillis
import com.tn.rxindexapp.withStubApp
import java.net.ServerSocket
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class OfflineLockTest {
    @get:Rule
    val rule = createComposeRule()

    private fun shows(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun locksAfterSevenDaysAndWhenTheClockGoesBackUntilACallSucceeds() {
        // Nothing listens on a freshly closed port, so every call fails.
        val deadUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        withStubApp(baseUrl = deadUrl) { koin ->
            val prefs = koin.get<Prefs>()
            val lastOnline = koin.get<LastOnline>()
            // The first start stamps "now"; nothing locks before the window runs out.
            com.tn.rxindexapp.awaitTrue("the first stamp") { prefs.lastOnlineAt.first() != null && lastOnline.locked.value != null }
            assertEquals(false, lastOnline.locked.value)

            prefs.setLastOnlineAt(nowMillis() - LastOnline.LIMIT_MS - 60_000)
            rule.setContent { RxindexTheme { OfflineLockHost(onBackOnline = {}) } }
            shows("offline for more than 7 days")

            // "Try again" with no connection keeps the lock.
            rule.onNodeWithText("Try again").performClick()
            shows("Couldn't reach rxIndex")
            assertEquals(true, lastOnline.locked.value)

            // The clock set back a day and more: the stamp lies ahead of now.
            prefs.setLastOnlineAt(nowMillis() + 2 * 24 * 60 * 60 * 1_000L)
            shows("The date on this PC is earlier")

            // A call that reaches the server lifts it.
            BaseUrlProvider.baseUrl = StubBackend.url
            delay(2_100) // past the client's two-second connectivity cache
            rule.onNodeWithText("Try again").performClick()
            rule.waitUntil(10_000) { lastOnline.locked.value == false }
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("Connect to the internet")).fetchSemanticsNodes().isEmpty() }
        }
    }
}
