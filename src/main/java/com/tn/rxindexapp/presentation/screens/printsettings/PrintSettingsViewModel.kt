package com.tn.rxindexapp.presentation.screens.printsettings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.model.PrintPaperSize
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.PrintSpacePreset
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import com.tn.rxindexapp.presentation.screens.preview.printAlignmentTestHtml
import com.tn.rxindexapp.service.PrescriptionPrintService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Drives the print-settings screen. A single [PrintSettings] row backs every
 * control; each edit writes the whole row back through the repository.
 * On open the local settings are loaded, then pulled and re-read.
 *
 * Also issues the alignment-test print and reports the outcome through the
 * [toast] channel the screen collects.
 */
class PrintSettingsViewModel(
    private val repository: PrintSettingsRepository,
    private val printService: PrescriptionPrintService,
) : ViewModel() {

    /**
     * Holds DEFAULT until the first local read in init completes.
     */
    private val _settings = MutableStateFlow(PrintSettings.DEFAULT)
    val settings: StateFlow<PrintSettings> = _settings.asStateFlow()

    /** Nonfatal user messages — one-shot, collected by the screen. */
    private val _toast = Channel<String>(Channel.BUFFERED)
    /**
     * receiveAsFlow delivers each message to a single collector; messages sent while nobody
     * collects wait in the buffer.
     */
    val toast: Flow<String> = _toast.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Seed with current local state first (instant UI), then pull;
            // re-read the settings when the pull returns true.
            _settings.value = repository.observeSettings().first()
            // A false pull keeps the locally read settings and skips the second read.
            if (!repository.pull()) return@launch
            _settings.value = repository.observeSettings().first()
        }
    }

    private fun edit(transform: (PrintSettings) -> PrintSettings) {
        val next = transform(_settings.value)
        _settings.value = next // optimistic — updated before the repository write
        // Each write sends the whole row, so whichever write finishes last decides the stored
        // settings.
        viewModelScope.launch { repository.update(next) }
    }

    fun setHeaderOn(value: Boolean) = edit { it.copy(headerOn = value) }

    fun setFooterOn(value: Boolean) = edit { it.copy(footerOn = value) }

    fun setTopSpace(value: PrintSpacePreset) = edit { it.copy(topSpace = value) }

    fun setBottomSpace(value: PrintSpacePreset) = edit { it.copy(bottomSpace = value) }

    fun setPaperSize(value: PrintPaperSize) = edit { it.copy(paperSize = value) }

    /**
     * Prints the alignment guide with the current settings applied and reports
     * whether printing started.
     */
    fun printAlignmentTest() {
        viewModelScope.launch {
            // Snapshot taken once, so edits made while printing don't affect this job's HTML or
            // paper size.
            val current = _settings.value
            val started = printService.printHtml(
                printAlignmentTestHtml(current),
                "RxIndex-alignment-guide",
                current.paperSize,
            )
            // send suspends only if the buffer is already full.
            _toast.send(if (started) "Alignment guide sent to printer" else "Printing isn't available")
        }
    }
}
