/*
 * Shows a feedback form with a subject field and a details field, and swaps it for a confirmation
 * panel once the view model reports the feedback as sent. The screen collects
 * FeedbackViewModel.state and passes each snapshot down. Typing goes to onTitleChange and
 * onMessageChange, and the button calls send, so the screen keeps no form state of its own. On a
 * wide layout the form sits in the start pane of AdaptivePanes beside FeedbackSlots.aside. On a
 * phone the form shows the intro text above the fields and the version note below the button
 * instead.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.components.AdaptivePanes
import com.tn.rxindexapp.ui.components.DesktopBody
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.appVersionName
import org.koin.compose.viewmodel.koinViewModel

/**
 * Settings → Send Feedback. One title + one details field.
 *
 * On a wide pane the form and the "where this goes" note pair up in an [AdaptivePanes]; on a
 * phone, the note collapses into a small footer under the button.
 */
@Composable
fun FeedbackScreen(
    navController: NavController,
    viewModel: FeedbackViewModel = koinViewModel(),
) {
    val c = rxColors
    // collectAsState recomposes the screen on each new state, and the header, body and form all
    // read this one snapshot, so they never show different states.
    val state by viewModel.state.collectAsState()

    Column(Modifier.fillMaxSize().background(c.bg)) {

        // ── Header ───────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 6.dp, end = 12.dp, top = 14.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back and the sent panel's Done button both just pop the back stack, so leaving the
            // screen runs no clean-up from here.
            RxBackButton(onBack = { navController.popBackStack() })
            Spacer(Modifier.size(4.dp))
            // weight(1f) gives the two title lines whatever width is left after the back button
            // and spacer.
            Column(Modifier.weight(1f)) {
                Text("মতামত", fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, color = c.ink3)
                Text("Send feedback", fontSize = 21.sp, fontWeight = FontWeight.Bold, color = c.ink)
            }
        }

        Column(
            Modifier
                .fillMaxSize()
                // Grow the body with the keyboard rather than letting it float over the submit
                // button; the bottom (nav-bar) inset is excluded so the two do not push twice over.
                .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars))
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DesktopBody {
                // Once sent, the whole form, error and aside are replaced by the confirmation.
                // Going back to the form goes through viewModel.writeAnother.
                if (state.sent) {
                    // Inside this screen, the only way back to the form from the confirmation is
                    // writeAnother, which must change state.sent for the switch to happen.
                    SentPanel(onWriteAnother = viewModel::writeAnother, onDone = { navController.popBackStack() })
                } else {
                    // The form is passed as a lambda that captures the current state, so each new
                    // state recomposes it with fresh values.
                    AdaptivePanes(
                        start = { FeedbackForm(state = state, viewModel = viewModel) },
                        end = FeedbackSlots.aside,
                    )
                }
                // The spacer sits outside the if, so both the form and the sent panel get the same
                // bottom gap.
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

// ── Form ─────────────────────────────────────────────────────────────────────

@Composable
private fun FeedbackForm(state: FeedbackUiState, viewModel: FeedbackViewModel) {
    val c = rxColors
    // The focus manager is read during composition so the send click can clear focus later.
    val focus = LocalFocusManager.current

    // The intro text appears here only when the layout is not expanded; FeedbackAside shows the
    // same FEEDBACK_INTRO text in its own panel.
    if (!rememberIsExpanded()) {
        Text(
            text = FEEDBACK_INTRO,
            fontSize = 13.5.sp,
            color = c.ink2,
            modifier = Modifier.padding(bottom = 18.dp),
        )
    }

    SectionLabel("Subject")
    // The field is controlled: it always shows state.title, so typed text appears only after
    // onTitleChange puts it into a new state.
    RxTextField(
        value = state.title,
        onValueChange = viewModel::onTitleChange,
        placeholder = "e.g. Medicine list is slow",
        modifier = Modifier.fillMaxWidth(),
        imeAction = ImeAction.Next,
    )
    // The counter stays hidden until the title is near its limit; see CharCount for the threshold.
    CharCount(state.title.length, FEEDBACK_TITLE_MAX)

    Spacer(Modifier.height(14.dp))
    SectionLabel("Details")
    // The details field passes no imeAction and sets singleLine to false, so Enter adds new lines
    // in the message.
    RxTextField(
        value = state.message,
        onValueChange = viewModel::onMessageChange,
        placeholder = "What happened, and what did you expect instead?",
        modifier = Modifier.fillMaxWidth(),
        singleLine = false,
        minLines = 6,
    )
    CharCount(state.message.length, FEEDBACK_MESSAGE_MAX)

    // Error
    if (state.error != null) {
        Spacer(Modifier.height(14.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.redLt)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Filled.WarningAmber, null, tint = c.red, modifier = Modifier.size(18.dp))
            // state.error is passed straight to Text because of the null check just above; the
            // error row takes its whole text from the view model.
            Text(state.error, fontSize = 13.sp, color = c.red, fontWeight = FontWeight.SemiBold)
        }
    }

    Spacer(Modifier.height(18.dp))
    // The label and enabled flag come from state.sending and state.canSend, so the view model
    // alone decides when sending is allowed.
    RxButton(
        text = if (state.sending) "Sending…" else "Send feedback",
        onClick = { focus.clearFocus(); viewModel.send() },
        modifier = Modifier.fillMaxWidth(),
        size = RxButtonSize.Lg,
        enabled = state.canSend,
    )

    // On a phone there is no second pane, so the destination note sits as a small footer.
    if (!rememberIsExpanded()) VersionNote(Modifier.padding(top = 10.dp))
}

/** The note in the wide pane's empty slot — states exactly where the feedback goes. */
@Composable
internal fun FeedbackAside() {
    // This panel is built for the wide layout's second pane; it combines the shared intro text
    // with the same version note the phone shows under the button.
    val c = rxColors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.paper)
            .padding(16.dp),
    ) {
        Text(FEEDBACK_INTRO, fontSize = 13.5.sp, color = c.ink2, lineHeight = 20.sp)
        Spacer(Modifier.height(12.dp))
        VersionNote()
    }
}

@Composable
private fun VersionNote(modifier: Modifier = Modifier) {
    // The version string is read from appVersionName() each time the note composes.
    Text(
        text = "Sent with rxIndex v${appVersionName()} and your name, so we can follow up.",
        fontSize = 12.sp,
        color = rxColors.ink3,
        modifier = modifier,
    )
}

/** Shown only near the limit, so normal typing doesn't carry a counter. */
@Composable
private fun CharCount(length: Int, max: Int) {
    val c = rxColors
    // max * 0.8 is a Double, so length is compared as a Double. With max = 100, lengths 0 to 79
    // show nothing and the counter appears from 80.
    if (length < max * 0.8) return
    Text(
        text = "$length / $max",
        fontSize = 11.5.sp,
        fontWeight = FontWeight.SemiBold,
        color = if (length >= max) c.red else c.ink3,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, end = 2.dp),
        textAlign = TextAlign.End,
    )
}

// ── Sent ─────────────────────────────────────────────────────────────────────

@Composable
private fun SentPanel(onWriteAnother: () -> Unit, onDone: () -> Unit) {
    // The panel needs two callbacks from its caller: one returns to the form and the other leaves
    // the screen.
    val c = rxColors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, c.line, RoundedCornerShape(16.dp))
            .background(c.card)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(c.greenLt),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.CheckCircle, null, tint = c.green, modifier = Modifier.size(26.dp))
        }
        Spacer(Modifier.height(12.dp))
        Text("Feedback sent", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = c.ink)
        Spacer(Modifier.height(6.dp))
        Text(
            "Thank you — a real person reads these. We may call you if we need more detail.",
            fontSize = 13.5.sp,
            color = c.ink2,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(18.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Write another is the secondary button, so Done is the main action in this row.
            RxButton("Write another", onWriteAnother, kind = RxButtonKind.Secondary)
            RxButton("Done", onDone)
        }
    }
}

/**
 * This one constant feeds both the phone intro in FeedbackForm and FeedbackAside, so changing it
 * changes both layouts.
 */
private const val FEEDBACK_INTRO =
    "Found a bug, or want something changed? Tell us here — it reaches the people building rxIndex."
