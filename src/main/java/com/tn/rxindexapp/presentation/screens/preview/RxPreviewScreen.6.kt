package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.ui.components.PrescriptionPaper

// Desktop preview content: the prescription paper, centred in a vertically scrolling
// column and capped at 740dp wide.
@Composable
private fun DesktopPreviewPaper(
    profile: DoctorProfile,
    draft: BuilderState,
    rxId: String,
    date: String,
    bengali: Boolean
) {
    // The scroll gives its content unbounded height, so the paper grows to its full length and
    // scrolls instead of being clipped to the window.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The cap is only a maximum, so windows narrower than 740dp shrink the paper to fit.
        Box(Modifier.widthIn(max = 740.dp)) {
            // Always the full, non-compact layout here.
            PrescriptionPaper(profile, draft, rxId, date, compact = false, bengali = bengali)
        }
    }
}
