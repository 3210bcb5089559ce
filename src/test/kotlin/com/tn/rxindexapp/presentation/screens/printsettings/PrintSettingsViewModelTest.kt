package com.tn.rxindexapp.presentation.screens.printsettings

import com.tn.rxindexapp.domain.model.PrintPaperSize
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.PrintSpacePreset
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test

class PrintSettingsViewModelTest {

    @Test
    fun settingsSurviveARestartOfTheStore() {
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
            eventually("stored") { koin.get<PrintSettingsRepository>().observeSettings().first() == want }
        }
        withSettingsApp(home) { koin, _ ->
            val vm = koin.get<PrintSettingsViewModel>()
            eventually("read back") { vm.settings.value == want }
            assertEquals(want, vm.settings.value)
        }
    }
}
