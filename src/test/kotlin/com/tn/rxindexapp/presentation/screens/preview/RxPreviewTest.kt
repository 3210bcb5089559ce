/*
 * Runs against the mock-backed harness. Once a prescription has been handed over, the preview's
 * HTML carries the server serial in Bengali and then in English, and a PDF named after the serial
 * appears in the temp home. It also checks that rendered pixels change when "SpO₂" is swapped for
 * "SpO#". Separately, a preview gate that is built directly stops as Incomplete for a profile with
 * a blank BMDC number, without calling its print action.
 */
package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.ui.graphics.toAwtImage
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.presentation.screens.builder.RxBuilderViewModel
import com.tn.rxindexapp.presentation.screens.builder.SERVER_SERIAL
import com.tn.rxindexapp.presentation.screens.builder.awaitUntil
import com.tn.rxindexapp.presentation.screens.builder.buildAndHandOver
import com.tn.rxindexapp.presentation.screens.builder.withRxApp
import com.tn.rxindexapp.ui.components.renderHtmlPages
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RxPreviewTest {

    @Test
    fun savedPrescriptionRendersToHtmlInBothLanguagesAndToAPdfFile() = withRxApp { koin, home ->
        buildAndHandOver(koin)
        val preview = koin.get<RxPreviewViewModel>()
        // The preview opens in Bengali.
        val bengali = withTimeout(15_000) { preview.previewHtml.first { SERVER_SERIAL in it } }
        // Looks for any character in the Unicode Bengali block, U+0980 to U+09FF.
        assertTrue(bengali.any { it in '\u0980'..'\u09FF' })
        preview.setBengali(false)
        // Requiring the HTML to differ from the Bengali version skips any value the flow still
        // holds from before the language switch.
        val html = withTimeout(15_000) { preview.previewHtml.first { it != bengali && SERVER_SERIAL in it } }
        listOf("Rahima Begum", "Napa", "Seclo", "Paracetamol", "Fever for 3 days").forEach {
            assertTrue("html lacks $it", it in html)
        }

        // The hand-over wrote the PDF into the temp folder under the serial.
        val pdf = File(home, "$SERVER_SERIAL.pdf")
        // Polls for a non-empty file, because the PDF is written after the hand-over returns.
        awaitUntil("the PDF") { pdf.length() > 0 }
        // The first four bytes of a PDF file are the "%PDF" header.
        assertEquals("%PDF", pdf.readBytes().copyOf(4).decodeToString())
    }

    @Test
    fun onScreenPageDrawsSpO2WithThePrintFont() = withRxApp { koin, _ ->
        koin.get<RxBuilderViewModel>().setVital("spo2", "98")
        buildAndHandOver(koin)
        val preview = koin.get<RxPreviewViewModel>()
        preview.setBengali(false)
        val html = withTimeout(15_000) { preview.previewHtml.first { "SpO₂ 98" in it && "Napa" in it } }
        // Without the print font, the renderer's Helvetica draws the subscript two as "#".
        fun pixels(page: String) = renderHtmlPages(page)!!.first().toAwtImage().let { it.getRGB(0, 0, it.width, it.height, null, 0, it.width).toList() }
        // Each render draws only the first page and reads every ARGB pixel of it. Any difference
        // shows that the two strings are drawn differently.
        assertTrue("the page draws SpO₂ as SpO#", pixels(html.replace("SpO₂", "SpO#")) != pixels(html))
    }

    @Test
    fun missingBmdcNumberStopsPrintAtTheGate() = withRxApp { koin, _ ->
        val profiles = koin.get<DoctorProfileRepository>()
        // Keeps the name filled and leaves only the BMDC number blank.
        profiles.update(profiles.observeProfile().first().copy(name = "Dr. Karim Ahmed", bmdc = ""))
        // Built by hand on a Default-dispatcher scope, so its dependencies other than the profile
        // repository come from the graph.
        val gate = PreviewGate(CoroutineScope(Dispatchers.Default), koin.get(), profiles, koin.get(), koin.get(), koin.get())
        var printed = false
        gate.check { printed = true }
        awaitUntil("the gate's stop") { gate.stop != null }
        assertTrue(gate.stop is PreviewStop.Incomplete)
        // The stop is recorded, but the callback passed to check never ran.
        assertFalse(printed)
    }
}
