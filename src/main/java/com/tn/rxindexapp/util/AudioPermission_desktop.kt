/*
 * Reports microphone permission as never held on desktop; always false.
 */
package com.tn.rxindexapp.util

fun hasAudioPermission(): Boolean = false
