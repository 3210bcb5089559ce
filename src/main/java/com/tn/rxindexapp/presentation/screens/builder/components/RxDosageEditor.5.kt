package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.components.RxChip

// ── Duration ─────────────────────────────────────────────────────────────────
@Composable
private fun DurationBody(draft: DoseDraft, set: (((DoseDraft) -> DoseDraft) -> Unit)) {
  FlowRow(
    horizontalArrangement = Arrangement.spacedBy(11.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    // Passing this lets durationFlowContent place its items inside this FlowRow.
    durationFlowContent(draft, set, this)
  }

  Row(
    horizontalArrangement = Arrangement.spacedBy(7.dp),
  ) {
    // remember(set) keeps each click lambda the same object until set changes. The chip shows as
    // selected when draft.durMode matches its mode.
    RxChip("Continue", draft.durMode == DurMode.CONTINUE, onClick = remember(set) { { set { durationContinueDraft(it) } } }, compact = true)
    RxChip("As advised", draft.durMode == DurMode.ADVISED, onClick = remember(set) { { set { durationAdvisedDraft(it) } } }, compact = true)
  }
}
