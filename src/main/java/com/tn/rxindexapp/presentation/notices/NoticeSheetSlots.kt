package com.tn.rxindexapp.presentation.notices

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone

/**
 * Kept in one object so each lambda is built once and the same instance is reused.
 */
@Suppress("unused")
internal object NoticeSheetSlots {
  // Default drag handle of the notice sheet.
  internal val dragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
  }

  // Red tag marking an unsupported app version.
  internal val unsupportedTag: @Composable () -> Unit = {
    RxTag(
      text = "Unsupported",
      tone = RxTagTone.Red,
      solid = true
    )
  }
}
