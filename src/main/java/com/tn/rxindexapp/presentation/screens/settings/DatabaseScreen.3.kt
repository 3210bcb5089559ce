package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.SyncOutcome
import com.tn.rxindexapp.ui.theme.RxColors
import com.tn.rxindexapp.ui.theme.rxColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * SpaceBetween pushes the label to the left edge and the value to the right.
 */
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

/**
 * These helpers write through MutableState, so composables reading these values recompose on
 * change.
 */
private fun getStatusState(statusDelegate: MutableState<CatalogueStatus?>): CatalogueStatus? = statusDelegate.value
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
    // Returns early while a sync is running, so repeated taps do not start overlapping syncs.
    if (getSyncState(syncState) == DbSyncState.Syncing) return
    scope.launch {
        setSyncState(syncState, DbSyncState.Syncing)
        val outcome = repo.sync()
        // Only a Throttled outcome carries a retry time; every other outcome sets this back to
        // null so an old retry time is not shown.
        setRetryAtMillis(retryAtMillis, (outcome as? SyncOutcome.Throttled)?.retryAtMillis)
        // The when is used as a value, so it must cover every SyncOutcome; adding an outcome will
        // not compile until it is mapped here.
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
        // Re-reads the status after every outcome, including failures, so the screen shows
        // whatever the sync left behind.
        setStatusState(status, repo.status())
    }
}

/**
 * Declared on ColumnScope so its items stack inside the caller's column.
 */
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
