package com.tn.rxindexapp.ui.components

/**
 * Desktop actual: never Android, and only this file can set it.
 */
internal actual var isAndroidPlatform: Boolean = false
    private set
