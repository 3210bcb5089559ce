/*
 * Chooses one of five frequency modes, which DoseDraft stores beside grid, times, hours and
 * custom.
 */
package com.tn.rxindexapp.presentation.screens.builder.components

internal enum class FreqMode { GRID, TIMES, HOURS, PRN, CUSTOM }
