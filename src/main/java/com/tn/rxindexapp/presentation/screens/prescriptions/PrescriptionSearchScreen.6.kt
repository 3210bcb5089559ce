package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.RxColors

// Round clear button shown in the search field while the query is non-empty.
@Composable
private fun ClearQueryButton(query: String, onClear: () -> Unit, c: RxColors) {
    if (query.isNotEmpty()) {
        // The 999.dp corner radius is more than half of the 26.dp size, so the clip renders a full
        // circle.
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(999.dp)).background(c.paper)
                .clickable { onClear() },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Close, contentDescription = "Clear", tint = c.ink2, modifier = Modifier.size(14.dp)) }
    }
}

// ─── Confirm starting a fresh prescription over an unsaved draft ─────────

private fun confirmStartNewRx(
    viewModel: PrescriptionSearchViewModel,
    openBuilder: () -> Unit,
    confirmNewRx: MutableState<String?>,
) {
    // Clearing the pending confirmation first dismisses the prompt whatever follows. The draft is
    // then discarded before the builder opens, so the builder is only reached once the old draft
    // is gone.
    confirmNewRx.value = null
    viewModel.discardDraft()
    openBuilder()
}

@Composable
private fun NewRxButton(onClick: () -> Unit) {
    RxButton(label = "New", onClick = onClick, kind = RxButtonKind.Quiet, size = RxButtonSize.Sm)
}

// Opens the detail sheet for the chosen prescription.
private fun openDetail(detail: MutableState<PrescriptionSummary?>, summary: PrescriptionSummary) {
    detail.value = summary
}
