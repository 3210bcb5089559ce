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

// Preview screen: connects the view model's flows, the clipboard and the share actions
// to the desktop or mobile preview layout.
@Composable
fun RxPreviewScreen(
    mode: String,
    navController: NavController,
    viewModel: RxPreviewViewModel = koinViewModel(),
) {
    val draft by viewModel.draft.collectAsState()
    val profile by viewModel.profile.collectAsState()
    val bengali by viewModel.bengali.collectAsState()
    val previewHtml by viewModel.previewHtml.collectAsState()
    val rxStamp by viewModel.rxStamp.collectAsState()
    val isExpanded = com.tn.rxindexapp.ui.components.rememberIsExpanded()

    // Any mode other than "whatsapp" gives false. Only the desktop layout receives this flag.
    val wa = mode == "whatsapp"
    val toast = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so this collector starts once and runs until the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.toast.collect { toast.value = it }
    }
    // Hide the toast again after a short delay
    LaunchedEffect(toast.value) {
        if (toast.value != null) {
            kotlinx.coroutines.delay(1600)
            toast.value = null
        }
    }
    val cm = androidx.compose.ui.platform.LocalClipboardManager.current
    // The clipboard is read during composition because the collecting coroutine cannot read it.
    // Each emitted link is copied before the toast is shown.
    LaunchedEffect(Unit) {
        viewModel.shareLink.collect {
            cm.setText(androidx.compose.ui.text.AnnotatedString(it))
            toast.value = "Dashboard Online. Copied!"
        }
    }

    val onBack: () -> Unit = { navController.popBackStack() }
    val onShare: () -> Unit = { viewModel.shareViaWhatsApp() }
    val onPrint: () -> Unit = { viewModel.print() }
    val onSharePdf: () -> Unit = { viewModel.sharePdf() }
    val onShareLink: () -> Unit = { viewModel.shareLink() }

    Box(
        modifier = Modifier.fillMaxSize().background(if (isExpanded) Color(0x8C2A2118) else rxColors.paper),
        contentAlignment = Alignment.TopStart
    ) {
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

        // Drawn last in the Box so the toast overlays either layout.
        if (toast.value != null) {
            Toast(toast.value!!, Modifier.align(Alignment.BottomCenter))
        }
    }
}
