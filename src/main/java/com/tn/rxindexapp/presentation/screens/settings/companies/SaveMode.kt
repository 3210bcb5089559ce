package com.tn.rxindexapp.presentation.screens.settings.companies

/** State of the current save. */
internal enum class SaveMode { Idle, Saving, Offline }
