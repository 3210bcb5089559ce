/*
 * Shows the app-wide notice in a modal bottom sheet. NoticeHost runs a job from each lifecycle
 * start to its stop, reads the center's current notice and builds the sheet's callbacks. lookOf
 * picks the colours, icon and headings from the notice's kind, and NoticeSheet lays them out. A
 * dismissible notice can be closed by a swipe, a tap outside or "Got it". A non-dismissible one
 * refuses to hide and offers "Check again", plus an exit button when one is available.
 */
package com.tn.rxindexapp.presentation.notices

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleStartEffect
import com.tn.rxindexapp.domain.model.AppNotice
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.LocalAppExit
import com.tn.rxindexapp.util.openUrl
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * App-wide launch notices: refreshes [NoticeCenter] while the app is in the foreground and shows
 * the notice it publishes in a bottom sheet. A dismissible notice closes with "Got it" and stays
 * dismissed; a non-dismissible one (an unsupported version) can't be closed.
 */
@Composable
fun NoticeHost() {
    val center = koinInject<NoticeCenter>()
    val scope = rememberCoroutineScope()
    // Keyed on the center: the job is launched at each start, and the returned result is the
    // effect's stop-or-dispose handler for that job.
    LifecycleStartEffect(center) {
        val job = scope.launch { noticeHostJob(center) }
        NoticeHostStopOrDispose(this, job)
    }
    val notice by center.current.collectAsState()
    // With no current notice, nothing is composed.
    val current = notice ?: return
    // Keyed on the notice id, so a new notice starts with no check in progress and no leftover
    // note.
    val checking = remember(current.id) { mutableStateOf(false) }
    val checkNote = remember(current.id) { mutableStateOf<String?>(null) }
    val exit = LocalAppExit.current
    val actions = NoticeActions(
        close = { center.dismiss(current) },
        openLink = { current.link?.let { openUrl(it.url) } },
        checkAgain = { scope.launch { checkNotice(center, checking, checkNote) } },
        exit = if (current.dismissible) null else exit,
    )
    NoticeSheet(current, lookOf(current), actions, checking.value, checkNote.value)
}

@Composable
private fun lookOf(notice: AppNotice): NoticeLook = when (notice.kind) {
    // An update uses the "required" kicker when it can't be dismissed; a blank title gets a
    // default one, and a version adds a "Version …" line.
    AppNotice.Kind.UPDATE -> NoticeLook(
        bg = rxColors.greenLt, fg = rxColors.green, icon = Icons.Filled.SystemUpdate,
        kicker = if (notice.dismissible) "Update available" else "Update required",
        title = notice.title.ifBlank { "A new version of rxIndex is ready" },
        sub = notice.version?.let { "Version $it" },
    )
    // A message shows its own title as it is, with no subtitle.
    AppNotice.Kind.MESSAGE -> NoticeLook(
        bg = rxColors.infoLt, fg = rxColors.info, icon = Icons.Filled.Campaign,
        kicker = "From rxIndex", title = notice.title, sub = null,
    )
}

@Composable
private fun NoticeSheet(
    notice: AppNotice,
    look: NoticeLook,
    actions: NoticeActions,
    checking: Boolean,
    checkNote: String?,
) {
    val c = rxColors
    val scope = rememberCoroutineScope()
    // A non-dismissible notice refuses to be swiped or tapped away.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { notice.dismissible || it != SheetValue.Hidden },
    )
    // Only a dismissible notice closes here, because confirmValueChange above also keeps a
    // non-dismissible sheet from hiding.
    ModalBottomSheet(
        onDismissRequest = { if (notice.dismissible) actions.close() },
        sheetState = sheetState,
        containerColor = c.bg,
        dragHandle = NoticeSheetSlots.dragHandle,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(
                    Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(look.bg),
                    contentAlignment = Alignment.Center,
                ) { Icon(look.icon, null, Modifier.size(20.dp), look.fg) }
                Column(Modifier.weight(1f)) {
                    Text(look.kicker, color = look.fg, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(look.title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                // The unsupported tag appears only on updates that cannot be dismissed.
                if (!notice.dismissible && notice.kind == AppNotice.Kind.UPDATE) {
                    NoticeSheetSlots.unsupportedTag()
                }
            }
            if (look.sub != null) {
                Text(look.sub, color = c.ink3, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
            // A blank body leaves out its text block.
            if (notice.body.isNotBlank()) {
                Text(notice.body, color = c.ink2, fontSize = 14.sp, lineHeight = 20.sp, modifier = Modifier.padding(top = 10.dp))
            }
            // Each detail is one row, with its label taking the free width and its value on the
            // right.
            notice.details.forEach { detail ->
                Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                    Text(detail.label, color = c.ink3, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text(detail.value, color = c.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // The note that checkNotice sets after a "Check again".
            if (checkNote != null) {
                Text(checkNote, color = c.ink3, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
            }
            val link = notice.link
            if (link != null) {
                RxButton(
                    text = link.label,
                    onClick = actions.openLink,
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    kind = RxButtonKind.Primary,
                    size = RxButtonSize.Lg,
                    trailingIcon = Icons.AutoMirrored.Filled.OpenInNew,
                )
            }
            if (notice.dismissible) {
                RxButton(
                    text = "Got it",
                    onClick = {
                        scope.launch {
                            // The sheet is hidden first, in the same coroutine, and close runs
                            // only after that call returns.
                            hideNoticeSheet(sheetState)
                            actions.close()
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    kind = RxButtonKind.Secondary,
                    size = RxButtonSize.Md,
                )
            } else {
                // The button is disabled while a check is running, so only one check runs at a
                // time.
                RxButton(
                    text = if (checking) "Checking…" else "Check again",
                    onClick = actions.checkAgain,
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    kind = RxButtonKind.Secondary,
                    size = RxButtonSize.Md,
                    leadingIcon = Icons.Filled.Refresh,
                    enabled = !checking,
                )
                val exit = actions.exit
                // Shown only when NoticeHost passed an exit action for this non-dismissible
                // notice.
                if (exit != null) {
                    RxButton(
                        text = "Exit rxIndex",
                        onClick = exit,
                        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                        kind = RxButtonKind.Ghost,
                        size = RxButtonSize.Md,
                    )
                }
            }
        }
    }
}
