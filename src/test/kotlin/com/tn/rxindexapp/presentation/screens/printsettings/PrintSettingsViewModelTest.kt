/*
 * Tests the print settings view model on the settings harness. Edits made in one run of the app
 * must be read back in a second run over the same home folder. The alignment guide PDF must place
 * its "BODY ENDS HERE" tag at the default bottom margin.
 */
package com.tn.rxindexapp.presentation.screens.printsettings

import com.tn.rxindexapp.domain.model.PrintPaperSize
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.PrintSpacePreset
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import org.junit.Assert.assertEquals
import org.junit.Test

class PrintSettingsViewModelTest {

    @Test
    fun settingsSurviveARestartOfTheStore() {
        // The same home folder backs both app runs, so the second run reads what the first one
        // stored.
        val home = Files.createTempDirectory("rxindex-print").toFile()
        val want = PrintSettings(headerOn = false, topSpace = PrintSpacePreset.L, bottomSpace = PrintSpacePreset.S, paperSize = PrintPaperSize.A5)
        withSettingsApp(home) { koin, _ ->
            val vm = koin.get<PrintSettingsViewModel>()
            // Lets the view model's first read of the store land before the edits.
            Thread.sleep(300)
            vm.setHeaderOn(false)
            vm.setTopSpace(PrintSpacePreset.L)
            vm.setBottomSpace(PrintSpacePreset.S)
            vm.setPaperSize(PrintPaperSize.A5)
            // Checks the repository rather than the view model, so the edits are known to have
            // been persisted.
            eventually("stored") { koin.get<PrintSettingsRepository>().observeSettings().first() == want }
        }
        withSettingsApp(home) { koin, _ ->
            val vm = koin.get<PrintSettingsViewModel>()
            eventually("read back") { vm.settings.value == want }
            assertEquals(want, vm.settings.value)
        }
    }

    @Test
    fun alignmentGuideMarksTheBottomMarginOnTheSheet() {
        val tmp = Files.createTempDirectory("rxindex-guide").toFile()
        val savedTmp = System.getProperty("java.io.tmpdir")
        System.setProperty("java.io.tmpdir", tmp.path)
        try {
            withSettingsApp { koin, _ ->
                val vm = koin.get<PrintSettingsViewModel>()
                vm.printAlignmentTest()
                // Waits for the first toast as the sign that the guide has been produced.
                withTimeout(15_000) { vm.toast.first() }
            }
        } finally {
            System.setProperty("java.io.tmpdir", savedTmp)
        }
        Loader.loadPDF(File(tmp, "RxIndex-alignment-guide.pdf")).use { doc ->
            var endsAt = -1f
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: MutableList<TextPosition>) {
                    // Keeps the vertical position of the first glyph in the run that holds the
                    // tag. The expected value below treats this position as measured down from the
                    // top of the page.
                    if ("BODY ENDS HERE" in text) endsAt = positions[0].yDirAdj
                }
            }.getText(doc)
            // Default settings: A4 with 1.0″ (72 pt) kept at the bottom above the prescription's 14 mm
            // page margin; the tag hangs just below the rule.
            assertEquals(doc.getPage(0).mediaBox.height - 72 - 14 / 25.4f * 72, endsAt, 16f)
        }
    }
}
