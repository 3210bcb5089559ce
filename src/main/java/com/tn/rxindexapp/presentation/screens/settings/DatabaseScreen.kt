package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.repository.CatalogueStatus
import com.tn.rxindexapp.ui.theme.rxColors

// Rounded, padded container shared by the catalogue status cards.
@Composable
private fun CardShell(bg: Color, content: @Composable() (ColumnScope.() -> Unit)) {
    // Order matters: clip comes before background so the fill follows the 18.dp corners, and
    // padding comes after background so the inset stays inside the coloured area.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(bg).padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top, content = content)
}

@Composable
private fun SyncingCard() {
    val c = rxColors
    CardShell(bg = c.card) {
        // Passes the Column receiver on so the content function can use ColumnScope modifiers such
        // as align or weight.
        SyncingCardContent(c = c, columnScope = this)
    }
}

@Composable
private fun UpdatedCard(status: CatalogueStatus, onDone: () -> Unit) {
    val c = rxColors
    // The only card with the greenLt background; every other state uses c.card.
    CardShell(bg = c.greenLt) {
        UpdatedCardContent(c = c, status = status, onDone = onDone, columnScope = this)
    }
}

@Composable
private fun FailedCard(onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        FailedCardContent(c = c, onRetry = onRetry, columnScope = this)
    }
}

@Composable
private fun ThrottledCard(retryAtMillis: Long?, onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        ThrottledCardContent(c = c, retryAtMillis = retryAtMillis, onRetry = onRetry, columnScope = this)
    }
}

@Composable
private fun BlockedCard() {
    val c = rxColors
    CardShell(bg = c.card) {
        BlockedCardContent(c = c, columnScope = this)
    }
}

@Composable
private fun OfflineCard(onRetry: () -> Unit) {
    val c = rxColors
    CardShell(bg = c.card) {
        OfflineCardContent(c = c, onRetry = onRetry, columnScope = this)
    }
}
