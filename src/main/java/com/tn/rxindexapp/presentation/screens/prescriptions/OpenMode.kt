/*
 * Chooses whether opening a past prescription leads to the builder (EDIT) or the preview
 * (PREVIEW).
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

enum class OpenMode { EDIT, PREVIEW }
