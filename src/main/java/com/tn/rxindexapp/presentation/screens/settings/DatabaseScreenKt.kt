/*
 * Shows the local medicine catalogue's status on a settings screen and runs its sync.
 * DatabaseScreen remembers three MutableState objects: the last catalogue status, the current
 * DbSyncState and an optional retry time. It passes all three to syncDatabase, which runs the
 * repository sync in the screen's coroutine scope and writes the outcome back into them. Each
 * write causes recomposition, and a when block picks one card from the sync state, falling back to
 * the status card or a spinner. Most state cards are thin wrappers that put per-state content
 * inside a shared rounded shell.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.ui.components.RxTopBar
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.text.font.FontWeight
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import androidx.compose.runtime.MutableState
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.ui.theme.RxColors
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material.icons.filled.CloudOff
import com.tn.rxindexapp.ui.theme.LocalRxColors
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Schedule
import com.tn.rxindexapp.util.formatClockTime

/**
 * Medicine database screen: shows the status of the local drug catalogue, a card for the
 * current sync state, and a note that the database works offline.
 */
@Composable
fun DatabaseScreen(navController: NavController) {
    val c = rxColors
    // Koin supplies the repository, and both the first status read and every sync go through this
    // one instance.
    val catalogueRepo: com.tn.rxindexapp.domain.repository.CatalogueSyncRepository = koinInject()
    val scope = rememberCoroutineScope()

    // The MutableState object is kept, not only the delegated var, so syncDatabase can write into
    // the same state from its coroutine. While the first status read has not returned, this stays
    // null and the screen shows the spinner.
    val statusDelegate = remember { mutableStateOf<CatalogueStatus?>(null) }
    var status by statusDelegate
    // Keyed on Unit, the status is read once when the screen enters composition, not on each
    // recomposition. Later refreshes come only from syncDatabase.
    LaunchedEffect(Unit) { status = catalogueRepo.status() }

    // The state starts at Idle, so the when below shows the status card or the spinner until a
    // sync starts.
    val syncStateDelegate = remember { mutableStateOf(DbSyncState.Idle) }
    var syncState by syncStateDelegate
    // Earliest time a throttled sync may be retried; null otherwise.
    val retryAtMillisDelegate = remember { mutableStateOf<Long?>(null) }
    var retryAtMillis by retryAtMillisDelegate

    /** Runs one catalogue sync and moves the screen to the state matching its result. */
    fun sync() {
        // Each card's button calls this one local function. A call made while the state is Syncing
        // does nothing, because syncDatabase returns early.
        syncDatabase(scope, syncStateDelegate, catalogueRepo, retryAtMillisDelegate, statusDelegate)
    }

    // When this is true, the content column is capped at 640dp and gets wider padding. For
    // example, the sides get 24dp instead of 16dp and the bottom gets 28dp instead of 20dp.
    val isExpanded = rememberIsExpanded()
    Column(Modifier.fillMaxSize().background(c.bg)) {
        RxTopBar(
            title = "Medicine database",
            eyebrow = "Local drug catalogue",
            onBack = { navController.popBackStack() },
        )
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn comes before fillMaxWidth, so an expanded layout fills only up to 640dp and
            // the outer CenterHorizontally centres the column. A compact layout takes the full
            // width.
            Column(
                Modifier
                    .then(if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier)
                    .fillMaxWidth()
                    .padding(horizontal = if (isExpanded) 24.dp else 16.dp)
                    .padding(top = 14.dp, bottom = if (isExpanded) 28.dp else 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Branch order matters. Every non-Idle sync state wins over the status, so
                // UpToDate, which maps to Idle, is the only outcome that returns to the status
                // card. With Idle and a null status, the spinner shows.
                when {
                    syncState == DbSyncState.Syncing -> SyncingCard()
                    // Done only resets the state to Idle and does not sync again. The status card
                    // then shows whatever status syncDatabase last stored.
                    syncState == DbSyncState.JustUpdated -> UpdatedCard(status) { syncState = DbSyncState.Idle }
                    syncState == DbSyncState.Failed -> FailedCard { sync() }
                    syncState == DbSyncState.Throttled -> ThrottledCard(retryAtMillis) { sync() }
                    syncState == DbSyncState.Offline -> OfflineCard { sync() }
                    // BlockedCard has no button, so no new sync can start from this state on this
                    // screen.
                    syncState == DbSyncState.Blocked -> BlockedCard()
                    // status is a delegated var, which Kotlin cannot smart-cast, so !! repeats the
                    // null check made by this same branch.
                    status != null -> UpToDateCard(status!!) { sync() }
                    else -> {
                        Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = c.green)
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    // The top padding sits inside the 15dp size, so it shifts the glyph down by
                    // 1dp within that box instead of growing it.
                    Icon(Icons.Filled.Info, null, Modifier.size(15.dp).padding(top = 1.dp), tint = c.ink3)
                    Text(
                        "The full database works offline. Sync to get the latest brands, prices and safety updates. Data by Sample Labs.",
                        color = c.ink3, fontSize = 12.sp, lineHeight = 17.sp,
                    )
                }
            }
        }
    }
}

// Rounded, padded container shared by the catalogue status cards.
@Composable
private fun CardShell(bg: Color, content: @Composable() (ColumnScope.() -> Unit)) {
    // Modifier order sets the look. clip before background rounds the fill to 18dp corners, and
    // padding after background keeps the 18dp inset inside the coloured area. Content is centred
    // horizontally, unlike UpToDateCard, which builds its own start-aligned column.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(bg).padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top, content = content)
}

@Composable
private fun SyncingCard() {
    // SyncingCard draws no button, so while a sync runs the screen offers no way to start another.
    val c = rxColors
    CardShell(bg = c.card) {
        syncingCardContent(c = c)
    }
}

@Composable
private fun UpdatedCard(status: CatalogueStatus?, onDone: () -> Unit) {
    val c = rxColors
    // Among the CardShell callers, only this card uses the light green background. All the others
    // use c.card.
    CardShell(bg = c.greenLt) {
        UpdatedCardContent(c = c, status = status, onDone = onDone)
    }
}

@Composable
private fun FailedCard(onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        FailedCardContent(c = c, onRetry = onRetry)
    }
}

@Composable
private fun ThrottledCard(retryAtMillis: Long?, onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        ThrottledCardContent(c = c, retryAtMillis = retryAtMillis, onRetry = onRetry)
    }
}

@Composable
private fun BlockedCard() {
    val c = rxColors
    CardShell(bg = c.card) {
        BlockedCardContent(c = c)
    }
}

@Composable
private fun OfflineCard(onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        OfflineCardContent(c = c, onRetry = onRetry)
    }
}

// Card shown when the local medicine catalogue is current, with its version, count and a re-check button.
@Composable
private fun UpToDateCard(status: CatalogueStatus, onCheck: () -> Unit) {
    val c = rxColors
    // This card does not use CardShell, so its children take Column's default start alignment
    // rather than being centred.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(c.card)
            .padding(18.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.CheckCircle, null, tint = c.green, modifier = Modifier.size(24.dp))
            }
            // weight(1f) gives the text column the width left over after the 46dp badge and the
            // 12dp gap.
            Column(Modifier.weight(1f)) {
                Text("Up to date", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(
                    "You have the latest medicines.",
                    color = c.ink2,
                    fontSize = 12.5.sp,
                    modifier = Modifier.padding(top = 1.dp),
                )
            }
        }
        // The version is shown through a string template with a "v" prefix, so version 42 appears
        // as v42. The count is printed as it is, with no grouping.
        StatusRow("Version", "v${status.version}")
        StatusRow("Medicines", "${status.medicineCount}")
        // padding comes after fillMaxWidth, so the button keeps full width and gets a 14dp gap
        // above it.
        RxButton(
            text = "Check for updates", onClick = onCheck,
            kind = RxButtonKind.Secondary, size = RxButtonSize.Md,
            leadingIcon = Icons.Filled.Refresh, modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
        )
    }
}

@Composable
private fun StatusRow(label: String, value: String) {
    val c = rxColors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = c.ink3, fontSize = 13.sp)
        Text(value, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    }
}

private fun getStatusState(statusDelegate: MutableState<CatalogueStatus?>): CatalogueStatus? = statusDelegate.value
/**
 * These wrappers read and write the remembered MutableState objects directly. A write made from
 * syncDatabase's coroutine therefore reaches the same state that DatabaseScreen reads through its
 * delegated vars.
 */
private fun setStatusState(statusDelegate: MutableState<CatalogueStatus?>, status: CatalogueStatus?) {
    statusDelegate.value = status
}

private fun getSyncState(syncStateDelegate: MutableState<DbSyncState>): DbSyncState = syncStateDelegate.value
private fun setSyncState(syncStateDelegate: MutableState<DbSyncState>, state: DbSyncState) {
    syncStateDelegate.value = state
}

private fun getRetryAtMillis(retryAtMillisDelegate: MutableState<Long?>): Long? = retryAtMillisDelegate.value
private fun setRetryAtMillis(retryAtMillisDelegate: MutableState<Long?>, millis: Long?) {
    retryAtMillisDelegate.value = millis
}

// Runs a catalogue sync unless one is already in progress, then refreshes the status.
private fun syncDatabase(
    scope: CoroutineScope,
    syncState: MutableState<DbSyncState>,
    repo: CatalogueSyncRepository,
    retryAtMillis: MutableState<Long?>,
    status: MutableState<CatalogueStatus?>,
) {
    // This check reads the state before launching, while Syncing itself is set inside the
    // coroutine.
    if (getSyncState(syncState) == DbSyncState.Syncing) return
    // scope comes from rememberCoroutineScope, so the work is cancelled when the screen leaves
    // composition. In that case the later state writes and the status refresh do not happen.
    scope.launch {
        setSyncState(syncState, DbSyncState.Syncing)
        // The coroutine suspends until the repository returns a SyncOutcome. Meanwhile the screen
        // shows SyncingCard.
        val outcome = repo.sync()
        // as? yields null for every outcome other than Throttled, so any later result clears an
        // earlier retry time. For example, Throttled followed by Offline leaves retryAtMillis
        // null.
        setRetryAtMillis(retryAtMillis, (outcome as? SyncOutcome.Throttled)?.retryAtMillis)
        // This when has no else branch, so it compiles only while these six branches cover every
        // SyncOutcome. A new outcome type needs a DbSyncState mapping added here.
        setSyncState(
            syncState,
            when (outcome) {
                is SyncOutcome.UpToDate -> DbSyncState.Idle
                is SyncOutcome.Updated -> DbSyncState.JustUpdated
                is SyncOutcome.Offline -> DbSyncState.Offline
                is SyncOutcome.Failed -> DbSyncState.Failed
                is SyncOutcome.Blocked -> DbSyncState.Blocked
                is SyncOutcome.Throttled -> DbSyncState.Throttled
            },
        )
        // The status is read again after every outcome, failures included. This write comes after
        // the state change, so UpdatedCard first renders with the previous status until this read
        // returns.
        setStatusState(status, repo.status())
    }
}

@Composable
private fun ColumnScope.syncingCardContent(c: RxColors) {
    CircularProgressIndicator(
        modifier = Modifier.size(40.dp),
        color = c.green,
    )
    Spacer(Modifier.height(12.dp))
    Text("Syncing…", color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Text(
        "Downloading medicine updates",
        color = c.ink2,
        fontSize = 13.sp,
        modifier = Modifier.padding(top = 3.dp),
    )
}

/**
 * Success state: a round check badge, the new version and medicine count (when known)
 * and a secondary "Done" button.
 */
@Composable
private fun ColumnScope.UpdatedCardContent(
    c: RxColors,
    status: CatalogueStatus?,
    onDone: () -> Unit,
) {
    run {
        // A 999dp corner radius is more than half of the 56dp box, so the corners clamp to 28dp
        // and the badge becomes a circle. The other state cards rely on the same trick.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = c.green,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Database updated",
            color = c.green,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        // When status is null, the version line is left out, but the heading and the Done button
        // still show.
        if (status != null) {
            Text(
                "Now on v${status.version} \u00b7 ${status.medicineCount} medicines",
                modifier = Modifier.padding(top = 4.dp),
                color = c.ink2,
                fontSize = 13.5.sp,
            )
        }
        // Done is a Secondary button, while the Failed and Offline cards use a Primary Retry.
        RxButton(
            text = "Done",
            onClick = onDone,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            kind = RxButtonKind.Secondary,
            size = RxButtonSize.Md,
        )
    }
}

/**
 * Failure state: a round cloud-off badge on a light red tile, an explanation and a primary "Retry" button.
 */
@Composable
private fun ColumnScope.FailedCardContent(
    c: RxColors,
    onRetry: () -> Unit,
) {
    run {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(c.redLt),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = c.red,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Sync failed",
            color = c.red,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "Couldn't reach the update server. Check your internet connection and try again.",
            modifier = Modifier.padding(top = 4.dp),
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
        RxButton(
            text = "Retry",
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            kind = RxButtonKind.Primary,
            size = RxButtonSize.Md,
            leadingIcon = Icons.Filled.Refresh,
        )
    }
}

// Body content for the throttled and blocked download cards, laid out inside
// the card shell.

@Composable
private fun ColumnScope.ThrottledCardContent(
    c: RxColors,
    retryAtMillis: Long?,            // when null, the text says "later today"
    onRetry: () -> Unit,
) {
    // A non-null retryAtMillis gives "after " followed by formatClockTime's text, and null gives
    // "later today". The result ends a sentence in the paragraph below, so it must read as a time
    // phrase.
    val resumes = retryAtMillis?.let { "after ${formatClockTime(it)}" } ?: "later today"
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(c.goldLt),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.Schedule, null, Modifier.size(30.dp), tint = Color(0xFF9C7308))
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "Download limit reached",
        color = c.ink,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "Your internet is fine. The server limits how much of the medicine database one account can download in a day, and this account has used today's share. The download continues on its own $resumes. Until then the app works with the medicines already on this device.",
        modifier = Modifier.padding(top = 4.dp),
        color = c.ink2,
        fontSize = 13.5.sp,
        lineHeight = 19.sp,
    )
    // Try again calls sync() straight away. Nothing on this screen waits for retryAtMillis before
    // allowing it.
    RxButton(
        text = "Try again",
        onClick = onRetry,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        kind = RxButtonKind.Secondary,
        size = RxButtonSize.Md,
        leadingIcon = Icons.Filled.Refresh,
    )
}

@Composable
private fun ColumnScope.BlockedCardContent(c: RxColors) {
    // This card shares the red badge style of FailedCardContent but shows a lock icon and no
    // action button.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(c.redLt),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.Lock, null, Modifier.size(30.dp), tint = c.red)
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "Account blocked",
        color = c.red,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "This account has been blocked. Contact rxIndex support.",
        modifier = Modifier.padding(top = 4.dp),
        color = c.ink2,
        fontSize = 13.5.sp,
        lineHeight = 19.sp,
    )
}

// Card shown when the catalogue can't be reached: an offline icon, a short explanation and a retry button.
@Composable
private fun ColumnScope.OfflineCardContent(c: RxColors, onRetry: () -> Unit) {
    // Colours come from the caller's RxColors, except the icon tint, which is fixed and
    // ignores it.
    run {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(c.goldLt),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.CloudOff, null, Modifier.size(30.dp), tint = Color(0xFF9C7308)) }
        Spacer(Modifier.height(12.dp))
        Text("No connection", color = c.ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Text(
            "You're offline — the app keeps working from local data. Try again once you're connected.",
            Modifier.padding(top = 4.dp),
            color = c.ink2,
            fontSize = 13.5.sp,
            lineHeight = 19.sp
        )
        // These five arguments are passed by position, so this call depends on RxButton's
        // parameter order of text, onClick, modifier, kind and size. Reordering those parameters
        // would break or mismatch this call, though not the named calls elsewhere.
        RxButton(
            "Retry",
            onRetry,
            Modifier.fillMaxWidth().padding(top = 16.dp),
            RxButtonKind.Primary,
            RxButtonSize.Md,
            leadingIcon = Icons.Filled.Refresh
        )
    }
}
