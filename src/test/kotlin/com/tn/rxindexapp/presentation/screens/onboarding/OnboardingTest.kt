/*
 * Runs the app root from a fresh start. It picks Doctor on onboarding and presses Continue, then
 * checks that the profession is stored in preferences and that the sign-in screen follows.
 */
package com.tn.rxindexapp.presentation.screens.onboarding

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.presentation.RxindexAppRoot
import com.tn.rxindexapp.presentation.setAppContent
import com.tn.rxindexapp.presentation.withStartApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class OnboardingTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun pickingAProfessionStoresItAndOpensSignIn() = withStartApp { koin, _ ->
        rule.setAppContent { RxindexAppRoot(rememberNavController()) }
        // The option may lie outside the visible area, so the test scrolls to it before clicking.
        rule.onNodeWithText("Doctor").performScrollTo().performClick()
        rule.onNodeWithText("Continue").performScrollTo().performClick()
        val prefs = koin.get<Prefs>()
        // Each poll blocks on the first value of the profession flow, so the wait ends as soon as
        // the stored value reads "doctor".
        rule.waitUntil(5_000) { runBlocking { prefs.profession.first() } == "doctor" }
        assertEquals("doctor", runBlocking { prefs.profession.first() })
        // The sign-in screen is recognised by its "Doctor phone number" field.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Doctor phone number")).fetchSemanticsNodes().isNotEmpty() }
    }
}
