package com.tn.rxindexapp.presentation.screens.settings.companies

/** Visual tone of a banner. */
internal enum class BannerTone { Quiet, Gold, Terra }
