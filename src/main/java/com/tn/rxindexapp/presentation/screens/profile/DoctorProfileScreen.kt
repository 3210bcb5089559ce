package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.screens.settings.ConfirmSheet
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/** Doctor profile editor: adaptive layout, transient toasts and a confirmation before unsaved edits are dropped. */
@Composable
fun DoctorProfileScreen(
    navController: NavController,
    viewModel: DoctorProfileViewModel = koinViewModel()
) {
    val profile by viewModel.profile.collectAsState()
    val isWide = rememberIsExpanded()

    var toast by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        viewModel.toast.collect { toast = it }
    }
    // Each toast hides itself after a short delay.
    LaunchedEffect(toast) {
        // A new toast restarts this effect and cancels the pending delay, so the newest toast gets
        // the full 1600 ms.
        if (toast != null) {
            delay(1600)
            toast = null
        }
    }

    val dirty by viewModel.dirty.collectAsState()
    val unnamedChamber by viewModel.unnamedChamber.collectAsState()
    var confirmDiscard by remember { mutableStateOf(false) }
    // On-screen back controls use the same dirty check as the system back button.
    val goBack: () -> Unit = {
        if (dirty) confirmDiscard = true else navController.popBackStack()
    }
    // Only intercepts system back while there are unsaved edits; otherwise back pops normally
    // without a prompt.
    BackHandler(enabled = dirty) { confirmDiscard = true }

    Box(Modifier.fillMaxSize().background(rxColors.bg), contentAlignment = Alignment.TopStart) {
        if (isWide) {
            DesktopProfile(profile, viewModel, goBack, viewModel::save)
        } else {
            MobileProfile(profile, viewModel, goBack, viewModel::save)
        }
        toast?.let { Toast(it, modifier = Modifier.align(Alignment.BottomCenter)) }
    }

    if (confirmDiscard) {
        val droppedChamberIndex = unnamedChamber
            ?.let { profile.chambers.indexOf(it).takeIf { i -> i >= 0 } }
        val message = droppedChamberIndex
            ?.let { "Chamber ${it + 1} has no name, so it was not saved. Leaving now drops it along with any other unsaved edits." }
            ?: "You haven't tapped Save. Leaving now drops the edits on this page."
        ConfirmSheet(
            title = "Discard your changes?",
            message = message,
            action = "Discard",
            icon = Icons.Filled.Close,
            onConfirm = {
                viewModel.discard()
                confirmDiscard = false
                navController.popBackStack()
            },
            onDismiss = { confirmDiscard = false }
        )
    }
}
