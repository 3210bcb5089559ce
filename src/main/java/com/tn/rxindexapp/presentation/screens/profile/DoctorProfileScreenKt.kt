package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * Wide layout: the doctor form beside a live letterhead preview.
 */
@Composable
private fun DesktopProfile(profile: DoctorProfile, vm: DoctorProfileViewModel, onBack: () -> Unit, onSave: () -> Unit) {
    val c = rxColors
    Column(Modifier.fillMaxSize()) {
        // page top bar
        Row(Modifier.fillMaxWidth().padding(start = 18.dp, end = 28.dp, top = 18.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            RxBackButton(onBack, size = 36.dp); Spacer(Modifier.size(6.dp))
            // Weight 1 lets the title column absorb the free width, which pushes Save to the far
            // end of the bar.
            Column(Modifier.weight(1f)) {
                Text("Doctor profile", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = c.ink)
                Text("This becomes the letterhead on every prescription you print or share on WhatsApp.", fontSize = 13.sp, color = c.ink2, modifier = Modifier.padding(top = 2.dp))
            }
            RxButton("Save", onClick = onSave, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
        }
        RxDivider()

        // The form pane is fixed at 470dp and the preview pane takes the remaining width. Each
        // pane has its own scroll state, so they scroll independently. The preview's background is
        // applied before its scroll, so the paper colour fills the full height rather than only
        // the content.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            // left: form
            Column(
                Modifier.width(470.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(start = 28.dp, end = 28.dp, top = 22.dp, bottom = 32.dp)
            ) { DoctorForm(profile, vm) }

            // right: live letterhead preview
            Column(Modifier.weight(1f).fillMaxHeight().background(c.paper).verticalScroll(rememberScrollState()).padding(start = 28.dp, end = 28.dp, top = 22.dp, bottom = 32.dp)) {
                Text("LIVE PREVIEW · WHAT THE PATIENT RECEIVES", fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = c.ink3)
                Spacer(Modifier.size(12.dp))
                // Capped at 720dp so the letterhead keeps a page-like width on very wide windows.
                // It is rendered from the same profile the form receives.
                Box(Modifier.widthIn(max = 720.dp)) { LetterheadCard { DesktopProfileLetterhead(profile) } }
            }
        }
    }
}
