package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.ui.components.HtmlPage
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.RxListRow
import com.tn.rxindexapp.ui.theme.rxColors

// — MOBILE ---------------------------------------------------------------

@Composable
private fun MobilePreview(
    profile: DoctorProfile,
    draft: BuilderState,
    html: String,
    rxId: String,
    date: String,
    bengali: Boolean,
    onSetBengali: (Boolean) -> Unit,
    onBack: () -> Unit,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onSharePdf: () -> Unit,
    onShareLink: () -> Unit,
) {
    val c = rxColors
    // Held with remember, not rememberSaveable, so an open sheet closes after a configuration
    // change such as rotation.
    var moreOpen by remember { mutableStateOf(false) }

    // The header and bottom bar keep their natural heights. The page's weight(1f) gives it all the
    // height left between them.
    Column(
        Modifier
            .fillMaxSize(),
    ) {
        // Header.
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.bg)
                .padding(start = 6.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            RxBackButton(onBack, size = 40.dp)
            // The weighted title column takes the spare width, which pins the language toggle to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    "Prescription preview",
                    color = c.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Ready to share or print",
                    color = c.ink2,
                    fontSize = 12.5.sp,
                )
            }
            LanguageToggle(bengali, onSetBengali)
        }
        RxDivider()

        // Prescription page rendered from the HTML, with a native fallback.
        HtmlPage(
            html,
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.White)
                .padding(14.dp),
        ) {
            // The fallback gets the same bengali flag as the toggle, so it follows the chosen
            // language.
            RxPaper(profile, draft, rxId, date, bengali)
        }

        // Bottom bar — primary Share PDF + "More" for the rest.
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.card)
                .navigationBarsPadding()
                .padding(start = 14.dp, end = 14.dp, top = 10.dp, bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only Share PDF is weighted, so it stretches while More stays as wide as its content.
            RxButton(
                "Share PDF",
                onSharePdf,
                modifier = Modifier.weight(1f),
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.PictureAsPdf,
            )
            // More only opens the sheet. Share, Print and Share link are reached only from there.
            RxButton(
                "More",
                { moreOpen = true },
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.MoreHoriz,
            )
        }
    }

    // The sheet is composed only while moreOpen is true. Each action clears the flag before
    // calling its callback, so the sheet leaves composition before the share, print or link flow
    // starts. Clearing the flag removes the sheet at once rather than animating it out through
    // sheetState.hide().
    if (moreOpen) {
        ShareOrPrintSheet(
            onDismiss = { moreOpen = false },
            onShare = {
                moreOpen = false
                onShare()
            },
            onPrint = {
                moreOpen = false
                onPrint()
            },
            onShareLink = {
                moreOpen = false
                onShareLink()
            },
        )
    }
}

/**
 * ModalBottomSheet and rememberModalBottomSheetState are experimental Material3 APIs, so the
 * opt-in is required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ShareOrPrintSheet(
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onShareLink: () -> Unit,
) {
    val c = rxColors
    // Skipping the partially expanded state makes the sheet open straight to full height and
    // settle there, with no half-open stop for its short list.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swipe-down and scrim taps reach onDismiss, which only resets the parent's flag. No action
    // callback runs on that path.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = c.bg,
    ) {
        Column(
            Modifier
                .padding(horizontal = 18.dp)
                .padding(bottom = 28.dp),
        ) {
            Text(
                "Share or print",
                color = c.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                "Choose how to send this prescription",
                color = c.ink2,
                fontSize = 12.5.sp,
            )
            Spacer(Modifier.height(8.dp))
            // A 1dp rule in the line colour separates the sheet's heading from its actions.
            androidx.compose.foundation.layout.Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(c.line, RoundedCornerShape(1.dp)),
            )
            Spacer(Modifier.height(10.dp))

            RxListRow(
                title = "Share",
                subtitle = "Send through another app",
                leading = { tint ->
                    Icon(Icons.Filled.Share, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
                },
                onClick = onShare,
            )
            Spacer(Modifier.height(8.dp))
            RxListRow(
                title = "Print",
                subtitle = "Send to a printer",
                leading = { tint ->
                    Icon(Icons.Filled.Print, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
                },
                onClick = onPrint,
            )
            Spacer(Modifier.height(8.dp))
            RxListRow(
                title = "Share link",
                subtitle = "Send a link to this prescription",
                leading = { tint ->
                    Icon(Icons.Filled.Link, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
                },
                onClick = onShareLink,
            )
        }
    }
}
