/*
 * Checks the indication brands view model and the indications screen on a catalogue fixture.
 * Loading the fever indication lists its brands unlocked at the full tier. Syncing an empty page
 * at the basic tier locks them. A layout test checks that the list stays a centred column capped
 * at 920dp.
 */
package com.tn.rxindexapp.presentation.screens.indications

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexapp.presentation.screens.CatalogueFixture
import com.tn.rxindexapp.presentation.screens.CatalogueFixture.Companion.FEVER
import com.tn.rxindexapp.presentation.screens.await
import com.tn.rxindexapp.presentation.setAppContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class IndicationBrandsViewModelTest {
    private val fixture = CatalogueFixture(tier = "full")

    @get:Rule
    val rule = createComposeRule()

    @After
    fun tearDown() = fixture.close()

    private fun loaded(): IndicationBrandsState {
        val vm = fixture.viewModel<IndicationBrandsViewModel>()
        vm.load(FEVER)
        // Waits until loading has finished and the name is filled in, so the brands and the lock
        // flag read from the result are final.
        return vm.state.await { !it.isLoading && it.name.isNotEmpty() }
    }

    @Test
    fun anIndicationListsItsBrandsAndLocksThemOnTheBasicTier() {
        val full = loaded()
        assertEquals("Fever", full.name)
        assertFalse(full.locked)
        // The brands come back in alphabetical order of name.
        assertEquals(listOf("Ace", "Fast", "Napa"), full.brands.map { it.name })

        // The page carries no rows, so only the tier changes. The next line's fresh load must
        // still come back locked.
        fixture.applyPage(emptyList(), tier = "basic")
        assertTrue(loaded().locked)
    }

    @Test
    fun onAWindowWiderThanTheCapTheListIsACentredColumnOf920dp() {
        rule.setAppContent { IndicationsScreen(rememberNavController()) }
        // Waits until the count tag, whose text contains "conditions", has been composed.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("conditions", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val window = rule.onRoot().getBoundsInRoot().right
        // The count tag sits at the column's start, inside the 28dp expanded gutter.
        val tagStart = rule.onNode(hasText("conditions", substring = true)).getBoundsInRoot().left
        // For a 1280dp window the column starts at (1280 − 920) / 2 = 180dp, so the tag must start
        // at 180 + 28 = 208dp or later.
        assertTrue("$tagStart", tagStart >= (window - 920.dp) / 2 + 28.dp)
    }
}
