package com.tn.rxindexapp.util

import kotlin.time.Clock

/** Current wall-clock time as epoch milliseconds. */
fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()
