/*
 * Suspends until the given sheet state has finished hiding the notice sheet.
 */
package com.tn.rxindexapp.presentation.notices

import androidx.compose.material3.SheetState

internal suspend fun hideNoticeSheet(sheetState: SheetState) {
  sheetState.hide()
}
