package com.tn.rxindexapp.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Private to this file, so only code here builds or destructures it.
 */
private data class Quint(val a: Dp, val b: Dp, val c: TextUnit, val d: Dp, val e: Dp)
