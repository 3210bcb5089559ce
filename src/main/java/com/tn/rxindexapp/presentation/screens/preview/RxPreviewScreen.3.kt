package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.ui.components.HtmlPage
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.theme.rxColors

// Desktop preview: a paper panel over a click-to-close backdrop, with a header row,
// the rendered prescription page and a footer of actions.
@Composable
private fun DesktopPreview(
    wa: Boolean,
    profile: DoctorProfile,
    draft: BuilderState,
    html: String,
    rxId: String,
    date: String,
    bengali: Boolean,
    onSetBengali: (Boolean) -> Unit,
    onClose: () -> Unit,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onSharePdf: () -> Unit,
    onShareLink: () -> Unit,
) {
    val c = rxColors
    // Taps outside the panel close the preview. A null indication means the backdrop shows no
    // ripple.
    Box(
        Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        // The empty click handler below absorbs taps on the panel so they never reach the
        // backdrop's onClose. Padding comes before clip, so the 28dp acts as an outer margin and
        // the rounded corners belong to the panel itself.
        Column(
            Modifier
                .widthIn(max = 880.dp)
                .fillMaxWidth()
                .fillMaxHeight(0.94f)
                .padding(28.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(c.paper)
                .clickable(remember { MutableInteractionSource() }, null) {},
        ) {
            // app bar
            Row(
                Modifier.fillMaxWidth().background(c.bg).padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(
                    Modifier.size(34.dp).clip(RoundedCornerShape(9.dp))
                        .background(if (wa) c.green else c.green),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so it has no content description. Only the heading
                    // text below names the mode.
                    Icon(
                        if (wa) Icons.Filled.Share else Icons.Filled.Print,
                        null,
                        Modifier.size(19.dp),
                        tint = Color.White,
                    )
                }
                // Weight 1 makes the title column take the spare width, which keeps the language
                // toggle and close button at the right edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        if (wa) "Share on WhatsApp" else "Print preview",
                        color = c.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text("Letterhead pulled from your doctor profile", color = c.ink2, fontSize = 12.5.sp)
                }
                LanguageToggle(bengali, onSetBengali)
                // Clip and clickable come before padding, so the whole 38dp square is the tap
                // target while the glyph draws at 22dp (38 minus 2×8).
                Icon(
                    Icons.Filled.Close, "Close",
                    Modifier
                        .size(38.dp).clip(RoundedCornerShape(9.dp))
                        .clickable(onClick = onClose)
                        .padding(8.dp),
                    tint = c.ink3,
                )
            }
            // The page takes weight 1 so that it alone shrinks or scrolls, and the header and
            // footer stay visible at the 94% panel height.
            RxDivider()
            // paper body — the prescription document itself
            HtmlPage(
                html,
                Modifier.weight(1f).fillMaxWidth().background(Color.White).padding(horizontal = 28.dp, vertical = 22.dp),
            ) { desktopPreviewBody(profile, draft, rxId, date, bengali) }
            RxDivider()
            // footer
            Row(
                Modifier.fillMaxWidth().background(c.bg).padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The hint takes the spare width, which pushes the action buttons to the right
                // end.
                GeneratedHint(Modifier.weight(1f))
                RxButton("Generate shareable link", onShareLink, icon = Icons.Filled.Link, kind = RxButtonKind.Secondary)
                // Both modes route their print button to onPrint. Only the WhatsApp mode offers
                // onShare, and only print mode offers onSharePdf.
                if (wa) {
                    RxButton("Print instead", onPrint, icon = Icons.Filled.Print, kind = RxButtonKind.Secondary)
                    RxButton("Send via WhatsApp", onShare, icon = Icons.Filled.Share, kind = RxButtonKind.WhatsApp)
                } else {
                    RxButton("Share PDF", onSharePdf, icon = Icons.Filled.PictureAsPdf, kind = RxButtonKind.Secondary)
                    RxButton("Print PDF", onPrint, icon = Icons.Filled.Print, kind = RxButtonKind.Primary)
                }
            }
        }
    }
}
