/*
 * Shows a full-height modal bottom sheet that asks the user to confirm an action: a bold title,
 * body text, an optional shaded note, then a full-width confirm button and a Cancel button. The
 * confirm button calls only onConfirm, while Cancel and any dismissal of the sheet both call
 * onDismiss, so the caller decides what happens after each.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.theme.rxColors

@Composable
fun ConfirmSheet(
    title: String,
    body: String,
    confirmLabel: String,
    confirmIcon: ImageVector,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmKind: RxButtonKind = RxButtonKind.Danger,
    note: String? = null,
) {
    val c = rxColors
    // skipPartiallyExpanded = true opens the sheet fully expanded instead of stopping at half
    // height, and tapping outside or swiping it down calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
        modifier = modifier,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 4.dp),
        ) {
            Text(title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The bottom gap depends on what follows: 18.dp before the confirm button when note is
            // null, and 11.dp before the note box otherwise.
            Text(
                text = body,
                color = c.ink2, fontSize = 14.sp, lineHeight = 20.sp,
                modifier = Modifier.padding(top = 10.dp, bottom = if (note == null) 18.dp else 11.dp),
            )
            if (note != null) {
                // Clip comes before background so the paper fill gets the 10.dp rounded corners,
                // and the padding after it insets the text within that fill.
                Text(
                    text = note,
                    color = c.ink2, fontSize = 12.5.sp, lineHeight = 18.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(c.paper)
                        .padding(horizontal = 11.dp, vertical = 9.dp)
                        .padding(bottom = 0.dp),
                )
                // Restores the 18.dp gap above the confirm button that the body text shrinks to
                // 11.dp when a note is shown.
                Spacer(Modifier.height(18.dp))
            }
            // confirmKind is Danger unless the caller passes another kind, and this button never
            // calls onDismiss itself.
            RxButton(confirmLabel, onConfirm, Modifier.fillMaxWidth(), kind = confirmKind,
                size = RxButtonSize.Lg, leadingIcon = confirmIcon)
            // Cancel reuses onDismiss, so it acts the same as dismissing the sheet by gesture.
            RxButton("Cancel", onDismiss, Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 18.dp),
                kind = RxButtonKind.Secondary, size = RxButtonSize.Md)
        }
    }
}
