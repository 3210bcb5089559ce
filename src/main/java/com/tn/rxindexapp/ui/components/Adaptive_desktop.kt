package com.tn.rxindexapp.ui.components

/**
 * Desktop: never Android.
 */
internal fun isAndroidPlatform(): Boolean = false
