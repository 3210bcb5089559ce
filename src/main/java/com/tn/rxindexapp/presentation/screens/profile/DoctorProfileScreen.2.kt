package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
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
import com.tn.rxindexapp.ui.theme.rxColors

// Mobile layout: header row, pinned letterhead preview and the scrollable doctor form.
@Composable
private fun MobileProfile(
    profile: DoctorProfile,
    vm: DoctorProfileViewModel,
    onBack: () -> Unit,
    onSave: () -> Unit
) {
    val c = rxColors
    // Only the form column below takes a weight, so the header and preview keep their natural
    // height and the form gets whatever is left. That bounded height is what lets verticalScroll
    // work; giving the preview a weight too would squeeze the form.
    Column(Modifier.fillMaxSize()) {
        // header
        Row(
            Modifier.fillMaxWidth().padding(start = 6.dp, top = 14.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RxBackButton(onBack)
            Spacer(Modifier.size(4.dp))
            // The weight fills the space between the back button and Save, which pins Save to the
            // right edge.
            Column(Modifier.weight(1f)) {
                Text("Doctor profile", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Your prescription letterhead", color = c.ink2, fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            RxButton("Save", onSave, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
        }

        // live preview — pinned above the form
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            PreviewLabel()
            Spacer(Modifier.size(8.dp))
            LetterheadCard { MobilePillLetterhead(profile) }
            Row(
                Modifier.padding(start = 2.dp, top = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The icon is decorative: the text beside it carries the meaning, so there is no
                // content description. Its 1dp top padding sits inside the 14dp size, shrinking
                // the glyph and nudging it down to line up with the text's first line.
                Icon(
                    Icons.Filled.Info,
                    null,
                    tint = c.ink3,
                    modifier = Modifier.size(14.dp).padding(top = 1.dp)
                )
                Text(
                    "Appears at the top of every prescription you print or send on " +
                            "WhatsApp.", color = c.ink3, fontSize = 12.sp
                )
            }
        }

        // form — only this scrolls
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 28.dp)
        ) {
            DoctorForm(profile, vm)
        }
    }
}
