package com.tn.rxindexapp.presentation.screens.printsettings

import com.tn.rxindexapp.domain.model.PrintPaperSize
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.PrintSpacePreset
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class PrintSettingsViewModelTest {

    @Test
    fun settingsSurviveARestartOfTheStore() {
        val home = Files.createTempDirectory("rxindex-print").toFile()
        withSettingsApp(home) { koin, _ ->
            val vm = koin.get<PrintSettingsViewModel>()
            vm.setHeaderOn(false)
            vm.setTopSpace(PrintSpacePreset.L)
            vm.setBottomSpace(PrintSpacePreset.S)
            vm.setPaperSize(PrintPaperSize.A5)
            Thread.sleep(300)
        }
        withSettingsApp(home) { koin, _ ->
            val vm = koin.get<PrintSettingsViewModel>()
            val want = PrintSettings(headerOn = false, topSpace = PrintSpacePreset.L, bottomSpace = PrintSpacePreset.S, paperSize = PrintPaperSize.A5)
            eventually("read back") { vm.settings.value == want }
            assertEquals(want, vm.settings.value)
        }
    }
}
