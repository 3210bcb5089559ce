package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.isAndroidPlatform
import com.tn.rxindexapp.ui.theme.rxColors

// --- Suggestions + retired banner -------------------------------------------

@Composable
private fun SuggestionChips(
    suggestions: List<PreferredCompany>,
    onAdd: (PreferredCompany) -> Unit,
) {
    // With no suggestions, neither the label nor an empty chip row is drawn.
    if (suggestions.isEmpty()) return
    val c = rxColors
    CompanyLabel("Common in practice")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { SuggestionChipsLambda1(suggestions, c, onAdd, this) }
}

@Composable
private fun RetiredBanner(
    retired: List<RetiredCompany>,
    onDrop: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    CompanyBanner(
        "${retired.size} of your companies ${if (retired.size == 1) "is" else "are"} no longer in the catalogue",
        icon = Icons.Filled.Info,
        body = "Retired in a catalogue update, so the save is waiting on them. Nothing else about your order has changed.",
        content = { RetiredBannerLambda0(retired, c) },
    ) { RetiredBannerLambda1(retired, onDrop, onDismiss) }
}

// --- Save bar, varied by save mode -------------------------------------------

@Composable
private fun SaveBarFor(
    pref: CompanyPreference,
    mode: SaveMode,
    signedIn: Boolean,
    wide: Boolean,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    onSignIn: () -> Unit,
) {
    // The bar is hidden when nothing has changed, except in Offline mode, where it stays up even
    // for a clean list so the unsent notice and its retry action remain visible.
    if (!pref.dirty && mode != SaveMode.Offline) return
    val c = rxColors

    Column(Modifier, Arrangement.Top, Alignment.Start) {
        RxDivider(color = if (mode == SaveMode.Offline) c.line2 else c.line)
        // Branch order matters: Offline wins regardless of sign-in, and a signed-out user gets the
        // sign-in action instead of Save. The Offline bar offers no discard.
        when {
            mode == SaveMode.Offline -> CompanySaveBar("Saved on ${getThisDevice()}. Not sent yet.", "rxIndex will send it the next time you are online.", "Try again", onSave, dot = Icons.Filled.CloudOff, pending = true, wide = wide)
            !signedIn -> CompanySaveBar("Working on ${getThisDevice()}.", "Sign in to keep this list on your rxIndex account, so it survives a reinstall.", "Sign in to save", onSignIn, dot = getDeviceIcon(), onDiscard = onDiscard, wide = wide)
            else -> CompanySaveBar("Working on ${getThisDevice()}. Not on your account yet.", changeSummary(pref), if (mode == SaveMode.Saving) "Saving…" else "Save", onSave, dot = getDeviceIcon(), onDiscard = onDiscard, wide = wide)
        }
    }
}

/**
 * Any non-Android platform is labelled "this PC".
 */
private fun getThisDevice(): String = if (isAndroidPlatform()) "this phone" else "this PC"

private fun getOtherDevice(): String = if (isAndroidPlatform()) "rxIndex on Windows" else "rxIndex on your phone"

private fun getDeviceIcon(): ImageVector = if (isAndroidPlatform()) Icons.Filled.PhoneAndroid else Icons.Filled.Computer
