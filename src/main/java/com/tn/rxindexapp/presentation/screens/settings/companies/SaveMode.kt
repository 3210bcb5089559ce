package com.tn.rxindexapp.presentation.screens.settings.companies

/** State of the current save. */
enum class SaveMode { Idle, Saving, Offline }
