/*
 * Blocks the app with a full-screen dialog while the shared LastOnline state reports it as locked,
 * and shows the dialog only after a short grace delay. OfflineLockHost gets LastOnline and
 * CatalogueApi from Koin, asks LastOnline to recheck every time the app starts, and collects its
 * locked and at flows. A "Try again" action calls the catalogue version endpoint and calls
 * onBackOnline when that call succeeds. OfflineLockDialog only draws the screen from the checking,
 * failed and clockWrong flags and the retry callback it is given.
 */
package com.tn.rxindexapp.presentation.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LifecycleStartEffect

import com.tn.rxindexapp.data.remote.api.CatalogueApi
import com.tn.rxindexapp.data.session.LastOnline
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.isAndroidPlatform
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.LocalAppExit
import com.tn.rxindexapp.util.nowMillis

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/** Grace before the lock shows, so a quick reconnect never flashes it. */
private const val GRACE_MS = 3_000L

/**
 * Offline-lock gate. When [LastOnline] reports the app as locked (past the grace period), it
 * shows a full-screen blocking dialog with a "Try again" action that pings the catalogue API;
 * on success [onBackOnline] is called.
 */
@Composable
fun OfflineLockHost(onBackOnline: () -> Unit) {
    val lastOnline: LastOnline = koinInject()
    val catalogueApi: CatalogueApi = koinInject()
    // Re-check the offline window every time the app comes to the foreground.
    LifecycleStartEffect(lastOnline) {
        lastOnline.recheck()
        onStopOrDispose { }
    }

    val locked by lastOnline.locked.collectAsState()
    // at is collected with a null start value, so the first frame passes null to clockBehind until
    // the flow emits.
    val at by lastOnline.at.collectAsState(null)
    val scope = rememberCoroutineScope()
    var checking by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    // Remembered so the dialog gets the same callback across recompositions; it is rebuilt only
    // when the scope, the API or onBackOnline changes.
    val tryAgain = remember(scope, catalogueApi, onBackOnline) {
        {
            // checking is read when the callback runs, so a second tap during a running check
            // starts nothing; the button is also disabled while checking.
            if (!checking) {
                scope.launch {
                    checking = true
                    // A successful version() call is the only thing treated as proof of being
                    // online; its return value is ignored.
                    val ok = try {
                        catalogueApi.version()
                        true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                    checking = false
                    failed = !ok
                    // onBackOnline is called only after checking and failed are cleared, so the
                    // dialog does not keep showing the spinner text or the error.
                    if (ok) onBackOnline()
                }
                // Both branches end in Unit so the lambda's type is () -> Unit, which matches
                // onTryAgain.
                Unit
            } else Unit
        }
    }

    // Short grace, then raise the dialog.
    var show by remember { mutableStateOf(false) }
    // Restarts on every change of locked and cancels any pending delay. For example, if locked
    // turns true at 0 s and back to false at 2 s, the delay is cancelled, show stays false, and
    // the dialog never appears.
    LaunchedEffect(locked) {
        // Clearing show and failed first means each new lock starts a fresh grace period and does
        // not show an old error.
        show = false
        failed = false
        if (locked == true) {
            delay(GRACE_MS)
            show = true
        }
    }

    // Both conditions are needed because show is set only after the delay and is never cleared by
    // the dialog itself.
    if (locked == true && show) {
        // The clockBehind result chooses the wrong-clock wording instead of the "offline for more
        // than 7 days" wording.
        OfflineLockDialog(checking, failed, LastOnline.clockBehind(at, nowMillis()), tryAgain)
    }
}

@Composable
private fun OfflineLockDialog(
    checking: Boolean,
    failed: Boolean,
    clockWrong: Boolean,
    onTryAgain: () -> Unit,
) {
    // Reads the theme colours once for the whole dialog.
    val c = rxColors
    // May be null; in that case no exit button is drawn.
    val exit = LocalAppExit.current
    // Fills in "phone" or "PC" in the body text and the reassurance text.
    val device = if (isAndroidPlatform()) "phone" else "PC"

    // usePlatformDefaultWidth = false so the dialog surface fills the whole screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(c.bg),
            contentAlignment = Alignment.Center,
        ) {
            // Width is capped at 480 dp so text stays readable on wide screens, and the column
            // scrolls so short screens can still reach the buttons.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier.size(64.dp).clip(CircleShape).background(c.terraLt),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.WifiOff, null, Modifier.size(32.dp), c.terra)
                }

                Spacer(Modifier.height(16.dp))

                Text(
                    "Connect to the internet",
                    color = c.ink,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                Text(
                    if (clockWrong) {
                        "The date on this $device is earlier than the last time rxIndex was " +
                            "online, so rxIndex can't tell how long it has been offline."
                    } else {
                        "rxIndex has been offline for more than 7 days. It needs the internet " +
                            "at least once a week to back up your prescriptions and keep the " +
                            "medicine list up to date."
                    },
                    modifier = Modifier.padding(top = 8.dp),
                    color = c.ink2,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    textAlign = TextAlign.Center,
                )

                // The clock cases are checked first, so on a wrong clock the hint asks for the
                // date to be fixed before the network.
                val hint = when {
                    clockWrong && isAndroidPlatform() ->
                        "Set the correct date and time, turn on the internet, then tap Try again."
                    clockWrong ->
                        "Set this PC's correct date and time, connect to the internet, then click Try again."
                    isAndroidPlatform() -> "Turn on Wi-Fi or mobile data, then tap Try again."
                    else -> "Connect this PC to the internet, then click Try again."
                }
                Text(
                    hint,
                    modifier = Modifier.padding(top = 12.dp),
                    color = c.ink,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(22.dp))

                // While checking, the label changes and the button is disabled, which matches the
                // guard inside tryAgain.
                RxButton(
                    text = if (checking) "Checking…" else "Try again",
                    onClick = onTryAgain,
                    modifier = Modifier.fillMaxWidth(),
                    size = RxButtonSize.Lg,
                    leadingIcon = Icons.Filled.Refresh,
                    enabled = !checking,
                )

                // Stays visible until the next successful check or until a change of locked resets
                // it.
                if (failed) {
                    Text(
                        "Couldn't reach rxIndex. Check the internet and try again.",
                        modifier = Modifier.padding(top = 10.dp),
                        color = c.red,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                if (exit != null) {
                    RxButton(
                        "Exit rxIndex",
                        exit,
                        Modifier.fillMaxWidth().padding(top = 10.dp),
                        kind = RxButtonKind.Secondary,
                        leadingIcon = Icons.AutoMirrored.Filled.Logout,
                    )
                }

                // Always shown at the end of the dialog, in either the clock or the offline case.
                Text(
                    "Your patients and prescriptions are safe on this $device. Nothing is deleted.",
                    modifier = Modifier.padding(top = 18.dp),
                    color = c.ink3,
                    fontSize = 12.5.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
