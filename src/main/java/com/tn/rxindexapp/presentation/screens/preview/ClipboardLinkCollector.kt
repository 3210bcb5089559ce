package com.tn.rxindexapp.presentation.screens.preview

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.tn.rxindexapp.util.shareText
import kotlinx.coroutines.flow.FlowCollector

/**
 * Copies each share link to the clipboard and tells the doctor whether it was also shared.
 */
internal class ClipboardLinkCollector(
    private val clipboard: ClipboardManager,
    private val toastMsg: MutableState<String?>,
) : FlowCollector<RxPreviewViewModel.ShareLinkText> {
    override suspend fun emit(value: RxPreviewViewModel.ShareLinkText) {
        // The link is copied before sharing is tried, so it is on the clipboard whether or not the
        // share succeeds.
        clipboard.setText(AnnotatedString(value.url))
        // When the message could not be shared, ask the doctor to paste the link himself.
        toastMsg.value = if (shareText(value.message)) "Link copied" else "Link copied — paste it to the patient"
    }
}
