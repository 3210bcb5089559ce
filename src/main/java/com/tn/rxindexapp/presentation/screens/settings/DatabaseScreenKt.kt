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
import androidx.compose.runtime.remember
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
import kotlinx.datetime.Clock

import org.koin.compose.koinInject

/**
 * Medicine database screen: shows the status of the local drug catalogue, a card for the
 * current sync state, and a note that the database works offline.
 */
@Composable
fun DatabaseScreen(navController: NavController) {
    val c = rxColors
    val catalogueRepo: com.tn.rxindexapp.domain.repository.CatalogueSyncRepository = koinInject()
    val scope = rememberCoroutineScope()

    var status by remember { mutableStateOf<CatalogueStatus?>(null) }
    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { status = catalogueRepo.status() }

    var syncState by remember { mutableStateOf(DbSyncState.Idle) }
    // Earliest time a throttled sync may be retried; null otherwise.
    var retryAtMillis by remember { mutableStateOf<Long?>(null) }

    /** Runs one catalogue sync and moves the screen to the state matching its result. */
    fun sync() {
        if (syncState == DbSyncState.Syncing) return // ignore re-entrant taps
        // Set before launching, so a second tap that comes before the coroutine runs is already
        // rejected by the guard above.
        syncState = DbSyncState.Syncing
        scope.launch {
            when (val result = catalogueRepo.sync()) {
                is CatalogueSyncRepository.SyncResult.Updated -> {
                    status = catalogueRepo.status() // refresh the synced-at / entry count
                    syncState = DbSyncState.JustUpdated
                    retryAtMillis = null
                }
                is CatalogueSyncRepository.SyncResult.Failure.Throttled -> {
                    syncState = DbSyncState.Throttled
                    // The retry time is an absolute epoch-millis instant. For example,
                    // retryAfterSeconds = 60 gives now + 60_000 ms. When the server gives no
                    // value, 604_800 s (604_800_000 ms) is used.
                    retryAtMillis = Clock.System.now().toEpochMilliseconds() +
                        (result.retryAfterSeconds ?: 604_800L) * 1000L
                }
                is CatalogueSyncRepository.SyncResult.Failure.NotInstalled -> {
                    syncState = DbSyncState.Blocked
                    // Cleared so a retry time left over from an earlier throttle never survives
                    // into a later state.
                    retryAtMillis = null
                }
                else -> {
                    syncState = DbSyncState.Failed
                    retryAtMillis = null
                }
            }
        }
    }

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
            // On expanded layouts the content is capped at 640 dp and centred by the parent
            // column; compact layouts use the full width.
            Column(
                Modifier
                    .then(if (isExpanded) Modifier.widthIn(max = 640.dp) else Modifier)
                    .fillMaxWidth()
                    .padding(horizontal = if (isExpanded) 24.dp else 16.dp)
                    .padding(top = 14.dp, bottom = if (isExpanded) 28.dp else 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Order matters: any non-Idle sync state wins over the catalogue status, so the
                // up-to-date card shows only when Idle and the status has loaded. While Idle with
                // no status yet, the spinner shows.
                when {
                    syncState == DbSyncState.Syncing -> SyncingCard()
                    // Dismissing returns to Idle, which falls through to the up-to-date card built
                    // from the refreshed status.
                    syncState == DbSyncState.JustUpdated -> UpdatedCard(status) { syncState = DbSyncState.Idle }
                    syncState == DbSyncState.Failed -> FailedCard { sync() }
                    syncState == DbSyncState.Throttled -> ThrottledCard(retryAtMillis) { sync() }
                    syncState == DbSyncState.Offline -> OfflineCard { sync() }
                    syncState == DbSyncState.Blocked -> BlockedCard()
                    // A delegated state property cannot be smart-cast, so the non-null check above
                    // is repeated with !!.
                    status != null -> UpToDateCard(status!!) { sync() }
                    else -> {
                        Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = c.green)
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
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
