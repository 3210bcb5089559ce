@file:JvmName("SettingsStateKt")

package com.tn.rxindexapp.presentation.screens.settings

/** Largest certificate file accepted for upload, in bytes. */
private const val CERTIFICATE_MAX_UPLOAD_BYTES = 512_000
