package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.ui.components.PrescriptionPaper
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.RxColors

@Composable
private fun MobilePreviewContent(
    profile: DoctorProfile,
    draft: BuilderState,
    rxId: String,
    date: String,
    bengali: Boolean,
) {
    // The column scrolls so a paper taller than the screen still shows in full, with the hint
    // after it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Mobile preview always shows the disclaimer and uses mobile alignment.
        PrescriptionPaper(
            profile = profile,
            draft = draft,
            rxId = rxId,
            date = date,
            showDisclaimer = true,
            bengali = bengali,
            mobileAligned = true,
        )
        GeneratedHint(modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
    }
}

// Each sheet action closes the "more" menu before running.
private fun onShareClicked(onShare: () -> Unit, moreOpen: MutableState<Boolean>) {
    // The flag is cleared before the action runs, so the menu stays closed even if the action
    // throws.
    moreOpen.value = false
    onShare()
}

private fun onPrintClicked(onPrint: () -> Unit, moreOpen: MutableState<Boolean>) {
    moreOpen.value = false
    onPrint()
}

private fun onShareLinkClicked(onShareLink: () -> Unit, moreOpen: MutableState<Boolean>) {
    moreOpen.value = false
    onShareLink()
}

@Composable
private fun ColumnScope.ShareOrPrintSheetContent(
    c: RxColors,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onShareLink: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Other ways to send", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = c.ink)
        // With spacedBy(10.dp) on both sides, this leaves 10 + 2 + 10 = 22dp between the title and
        // the first button.
        Spacer(Modifier.height(2.dp))
        // Each onClick runs the given lambda as is and does not close the menu here. Callers pass
        // a wrapped action if the menu should close.
        RxButton(
            text = "Send via WhatsApp",
            onClick = onShare,
            kind = RxButtonKind.WhatsApp,
            size = RxButtonSize.Lg,
            leadingIcon = Icons.Filled.Share,
            modifier = Modifier.fillMaxWidth(),
        )
        RxButton(
            text = "Print PDF",
            onClick = onPrint,
            kind = RxButtonKind.Secondary,
            size = RxButtonSize.Lg,
            leadingIcon = Icons.Filled.Print,
            modifier = Modifier.fillMaxWidth(),
        )
        RxButton(
            text = "Generate shareable link",
            onClick = onShareLink,
            kind = RxButtonKind.Secondary,
            size = RxButtonSize.Lg,
            leadingIcon = Icons.Filled.Link,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
