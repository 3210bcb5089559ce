/*
 * Chooses one of three duration modes, which DoseDraft stores beside durValue and durUnit.
 */
package com.tn.rxindexapp.presentation.screens.builder.components

internal enum class DurMode { FOR, CONTINUE, ADVISED }
