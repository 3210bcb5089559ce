/*
 * Shows a prescription preview and sends the share, print, PDF and link actions to
 * RxPreviewViewModel. RxPreviewScreen collects the view model's state flows and picks
 * DesktopPreview or MobilePreview from rememberIsExpanded, then lays a Toast over whichever layout
 * is active. Toast text comes from two places: the view model's toast flow, and the shareLink
 * flow, which also copies the link message to the clipboard. An effect keyed on the current
 * message clears it after 1600 ms. Both layouts render the view model's HTML through HtmlPage with
 * a PrescriptionPaper fallback, and their LanguageToggle writes back through setBengali, which
 * feeds the bengali flow read here.
 */
package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.navigation.NavController
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.setValue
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.draw.clip
import androidx.compose.material.icons.filled.Shield
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.tn.rxindexapp.ui.components.PrescriptionPaper
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.tn.rxindexapp.ui.theme.RxColors

// Preview screen: connects the view model's flows, the clipboard and the share actions
// to the desktop or mobile preview layout.
@Composable
fun RxPreviewScreen(
    mode: String,
    navController: NavController,
    viewModel: RxPreviewViewModel = koinViewModel(),
) {
    // Each collectAsState subscription recomposes this screen whenever the matching view model
    // flow emits, so the layouts below always get the latest draft, profile, language, HTML and
    // stamp.
    val draft by viewModel.draft.collectAsState()
    val profile by viewModel.profile.collectAsState()
    val bengali by viewModel.bengali.collectAsState()
    val previewHtml by viewModel.previewHtml.collectAsState()
    val rxStamp by viewModel.rxStamp.collectAsState()
    // Picks the layout and the backdrop colour of the outer Box, so both change together when the
    // window size class changes.
    val isExpanded = com.tn.rxindexapp.ui.components.rememberIsExpanded()

    // Only the exact string "whatsapp" turns on the WhatsApp variant, and only DesktopPreview
    // reads it. Any other mode shows the print variant on desktop, and mobile ignores mode
    // entirely.
    val wa = mode == "whatsapp"
    // The message on screen, or null for none. Both collectors below and the hide effect write to
    // this one slot, so the newest message always replaces the previous one.
    val toast = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        viewModel.toast.collect { toast.value = it }
    }
    // Hide the toast again after a short delay
    LaunchedEffect(toast.value) {
        // Because the effect is keyed on the message, a new message cancels the pending delay and
        // restarts it. For example, a message at 0 ms followed by another at 1000 ms keeps the
        // second one visible until 2600 ms. Setting an equal string does not change the state, so
        // the timer is not restarted.
        if (toast.value != null) {
            kotlinx.coroutines.delay(1600)
            toast.value = null
        }
    }
    // The clipboard is a CompositionLocal, so it has to be read here during composition and
    // captured for use inside the coroutine.
    val cm = androidx.compose.ui.platform.LocalClipboardManager.current
    LaunchedEffect(Unit) {
        // Every shareLink emission copies its message text to the clipboard and shows a fixed
        // confirmation, overwriting any toast from the toast flow.
        viewModel.shareLink.collect {
            cm.setText(androidx.compose.ui.text.AnnotatedString(it.message))
            toast.value = "Dashboard Online. Copied!"
        }
    }

    // These lambdas are created once per composition and shared by both layouts. On desktop,
    // onBack also serves as the close action for the backdrop and the close icon.
    val onBack: () -> Unit = { navController.popBackStack() }
    val onShare: () -> Unit = { viewModel.shareViaWhatsApp() }
    val onPrint: () -> Unit = { viewModel.print() }
    val onSharePdf: () -> Unit = { viewModel.sharePdf() }
    val onShareLink: () -> Unit = { viewModel.shareLink() }

    // The expanded layout gets a fixed translucent ARGB scrim behind the floating panel. The
    // compact layout fills the screen with the paper colour.
    Box(
        modifier = Modifier.fillMaxSize().background(if (isExpanded) Color(0x8C2A2118) else rxColors.paper),
        contentAlignment = Alignment.TopStart
    ) {
        // Arguments are positional, so their order must match each function's parameter list.
        // DesktopPreview takes wa first, while MobilePreview has no such parameter.
        if (isExpanded) {
            DesktopPreview(
                wa, profile, draft, previewHtml, rxStamp, viewModel.date, bengali, viewModel::setBengali,
                onBack, onShare, onPrint, onSharePdf, onShareLink
            )
        } else {
            MobilePreview(
                profile, draft, previewHtml, rxStamp, viewModel.date, bengali, viewModel::setBengali,
                onBack, onShare, onPrint, onSharePdf, onShareLink
            )
        }

        // The toast is drawn after the layout inside the same Box, so it stacks on top of it. The
        // value is checked for null and then read again within the same composition.
        if (toast.value != null) {
            Toast(toast.value!!, Modifier.align(Alignment.BottomCenter))
        }
    }
}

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
    // moreOpen uses remember rather than rememberSaveable, so an open sheet closes again after a
    // configuration change.
    val c = rxColors
    var moreOpen by remember { mutableStateOf(false) }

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
            // The weighted column takes all width left over from the back button and the toggle,
            // which pushes the toggle to the right edge.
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
            // Narrow variant of the paper, used as HtmlPage's fallback content. The page itself
            // takes all height left between the header and the bottom bar because of weight(1f).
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
            // The primary button takes the remaining width, while the More button sizes to its own
            // content.
            RxButton(
                "Share PDF",
                onSharePdf,
                modifier = Modifier.weight(1f),
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.PictureAsPdf,
            )
            RxButton(
                "More",
                { moreOpen = true },
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.MoreHoriz,
            )
        }
    }

    // The sheet exists only while moreOpen is true. Each action clears the flag before calling
    // through, so the sheet leaves composition. A swipe or scrim tap reaches onDismiss, which only
    // clears the flag.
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
 * ModalBottomSheet is an experimental Material 3 API and needs this opt-in. skipPartiallyExpanded
 * makes the sheet open straight to full height instead of stopping halfway.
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
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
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
            // A 1 dp rule in the line colour separating the title block from the action rows.
            androidx.compose.foundation.layout.Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(c.line, RoundedCornerShape(1.dp)),
            )
            Spacer(Modifier.height(10.dp))

            // In MobilePreview this row's onShare is wired to viewModel.shareViaWhatsApp, so the
            // generic "Share" label actually leads to the WhatsApp share.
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
    // Clicks that land on the scrim outside the panel close the preview. The null indication means
    // the backdrop shows no ripple.
    Box(
        Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        // The modifier order matters here. The width is capped at 880 dp, the 28 dp padding is
        // applied before the clip, so it stays a transparent margin showing the scrim, and the
        // empty clickable at the end swallows clicks inside the panel. Without that clickable, any
        // click on the panel would fall through and close it.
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
                        .background(c.green),
                    contentAlignment = Alignment.Center,
                ) {
                    // The wa flag chooses the badge icon and the title together, so the header
                    // matches the footer buttons below.
                    Icon(
                        if (wa) Icons.Filled.Share else Icons.Filled.Print,
                        null,
                        Modifier.size(19.dp),
                        tint = Color.White,
                    )
                }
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
                // clickable comes before padding, so the touch target is the full 38 dp while the
                // drawn glyph is 22 dp.
                Icon(
                    Icons.Filled.Close, "Close",
                    Modifier
                        .size(38.dp).clip(RoundedCornerShape(9.dp))
                        .clickable(onClick = onClose)
                        .padding(8.dp),
                    tint = c.ink3,
                )
            }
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
                // The weighted hint fills the free width and pushes the action buttons to the
                // right end of the footer.
                GeneratedHint(Modifier.weight(1f))
                RxButton("Generate shareable link", onShareLink, leadingIcon = Icons.Filled.Link, kind = RxButtonKind.Secondary)
                // Both variants wire a button to onPrint. The WhatsApp variant swaps Share PDF for
                // Send via WhatsApp and demotes printing to a secondary "Print instead".
                if (wa) {
                    RxButton("Print instead", onPrint, leadingIcon = Icons.Filled.Print, kind = RxButtonKind.Secondary)
                    RxButton("Send via WhatsApp", onShare, leadingIcon = Icons.Filled.Share, kind = RxButtonKind.WhatsApp)
                } else {
                    RxButton("Share PDF", onSharePdf, leadingIcon = Icons.Filled.PictureAsPdf, kind = RxButtonKind.Secondary)
                    RxButton("Print PDF", onPrint, leadingIcon = Icons.Filled.Print, kind = RxButtonKind.Primary)
                }
            }
        }
    }
}

// Language toggle composable: shows the English and Bengali choices side by side
// and reports the selected language through a callback.

@Composable
private fun LanguageToggle(bengali: Boolean, onSetBengali: (Boolean) -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(c.paper)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pair maps a language flag to its label. A click always reports that pair's flag,
        // even when it is already selected.
        listOf(false to "EN", true to "বাংলা").forEach { (bn, label) ->
            val on = bengali == bn
            // The selected option gets the card background and the stronger ink colour. The other
            // option stays transparent against the paper-coloured track.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (on) c.card else Color.Transparent)
                    .clickable { onSetBengali(bn) }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (on) c.ink else c.ink2, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * A shield icon with a fixed note. It is placed in the desktop footer and under the mobile
 * fallback paper.
 */
@Composable
private fun GeneratedHint(modifier: Modifier = Modifier) {
    val c = rxColors
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Shield,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = c.green,
        )
        Text(
            text = "Generated as a PDF · letterhead from your profile",
            color = c.ink3,
            fontSize = 12.sp,
        )
    }
}

/** Transient bottom toast. */
@Composable
private fun Toast(message: String, modifier: Modifier = Modifier) {
    // navigationBarsPadding plus 24 dp keeps the toast clear of the system navigation bar. The 999
    // dp corner radius turns the text background into a pill of any height.
    val c = rxColors
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 24.dp),
    ) {
        Text(
            text = message,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.ink)
                .padding(horizontal = 18.dp, vertical = 11.dp),
            color = c.bg,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// Desktop preview content: the prescription paper, centred in a vertically scrolling
// column and capped at 740dp wide.
@Composable
private fun desktopPreviewBody(
    profile: DoctorProfile,
    draft: BuilderState,
    rxId: String,
    date: String,
    bengali: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The wide (narrow = false) paper is capped at 740 dp, and the column centres it when the
        // panel is wider than that.
        Box(Modifier.widthIn(max = 740.dp)) {
            PrescriptionPaper(profile, draft, rxId, date, narrow = false, bengali = bengali)
        }
    }
}

/**
 * The mobile fallback puts the narrow paper and the hint in one scrolling column, so the hint
 * scrolls with the end of the page rather than staying pinned.
 */
@Composable
private fun RxPaper(
    profile: DoctorProfile,
    draft: BuilderState,
    rxId: String,
    date: String,
    bengali: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        PrescriptionPaper(
            doc = profile,
            state = draft,
            rxId = rxId,
            date = date,
            bengali = bengali,
            narrow = true,
        )
        GeneratedHint(modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
    }
}

// Each sheet action closes the "more" menu before running.
private fun onShareClicked(onShare: () -> Unit, moreOpen: MutableState<Boolean>) {
    moreOpen.value = false
    onShare()
}

/**
 * Follows the same close-then-act order as onShareClicked. It takes the MutableState itself
 * because a delegated var cannot be passed by reference.
 */
private fun onPrintClicked(onPrint: () -> Unit, moreOpen: MutableState<Boolean>) {
    moreOpen.value = false
    onPrint()
}

private fun onShareLinkClicked(onShareLink: () -> Unit, moreOpen: MutableState<Boolean>) {
    moreOpen.value = false
    onShareLink()
}

/**
 * The ColumnScope receiver means this can only be called inside a Column. The colours are passed
 * in rather than read from rxColors. Because the Spacer sits between spaced items, the gap from
 * the title to the first button is 10 + 2 + 10 = 22 dp.
 */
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
        Spacer(Modifier.height(2.dp))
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
