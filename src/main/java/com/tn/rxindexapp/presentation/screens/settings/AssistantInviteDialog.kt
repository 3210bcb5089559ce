/*
 * Shows a modal dialog that asks the user to have an assistant install a separate app, and offers
 * that app's store link to copy or open. The only state is one remembered flag, linkCopied, which
 * starts false and is only ever set to true by copyLink. When it is true, the link row shows a
 * check mark instead of the copy icon and a confirmation line appears. The link row and the
 * primary button both run copyLink, and the secondary button opens the same link through openUrl.
 * The last button, and the Dialog's own dismiss request, call onDismiss; the caller controls
 * whether the dialog is shown.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import com.tn.rxindexapp.util.openUrl

@Composable
fun AssistantInviteDialog(
    onDismiss: () -> Unit,
) {
    val colors = rxColors
    // Read from the composition, and used as the key for copyLink so the cached lambda never
    // writes to a clipboard manager that has been replaced.
    val clipboard = LocalClipboardManager.current
    // One literal serves as the shown, copied and opened text, so the copied link always matches
    // what the row displays.
    val playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.assistantapp"
    // Plain remember, not rememberSaveable, so the flag goes back to false whenever the dialog
    // leaves composition and returns, including when the activity is recreated.
    var linkCopied by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        // widthIn caps the width at 420dp and fillMaxWidth then takes all of it, or the whole
        // window width if that is narrower. clip comes before background so the fill is rounded.
        // verticalScroll comes before padding so the padding scrolls with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(colors.bg)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            // A fixed 48dp rounded tile holding a decorative icon, which has a null content
            // description.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(colors.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Groups,
                    null,
                    tint = colors.green,
                    modifier = Modifier.size(24.dp),
                )
            }

            Spacer(Modifier.height(14.dp))
            Text(
                text = "rxIndex Assistant App",
                color = colors.ink,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "আপনার অ্যাসিস্ট্যান্ট আলাদা একটি অ্যাপ থেকে রোগীর তথ্য ও ভাইটাল যোগ করে দিন-অনুযায়ী সিরিয়াল তৈরি করতে পারবেন। সেই সিরিয়াল সরাসরি আপনার rxIndex অ্যাপে দেখা যাবে।",
                color = colors.ink2,
                fontSize = 13.5.sp,
                lineHeight = 21.sp,
            )

            Spacer(Modifier.height(10.dp))
            // Highlighted one-line summary of the workflow, drawn as a tinted full-width strip.
            Text(
                text = "অ্যাসিস্ট্যান্ট সিরিয়াল করবে → আপনি rxIndex-এ দেখবেন → রোগী ডাকবেন।",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.greenLt)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                color = colors.green,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 19.sp,
            )

            Spacer(Modifier.height(14.dp))
            Text(
                text = "অ্যাসিস্ট্যান্টকে নিচের লিংক থেকে অ্যাপটি ডাউনলোড করতে বলুন:",
                color = colors.ink2,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(7.dp))
            // The lambda writes through linkCopied's state delegate, so setting it still
            // recomposes this dialog even though the lambda is cached. Copying again while the
            // flag is already true leaves the screen unchanged.
            val copyLink: () -> Unit = remember(clipboard) {
                {
                    clipboard.setText(AnnotatedString(playStoreUrl))
                    linkCopied = true
                }
            }
            // clickable sits after clip and border but before padding, so the touch target and
            // ripple cover the whole padded, rounded row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.paper2)
                    .border(1.dp, colors.line, RoundedCornerShape(12.dp))
                    .clickable(onClick = copyLink)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets a long link wrap inside the remaining width, which keeps the
                // icon visible at the end of the row.
                Text(
                    text = playStoreUrl,
                    modifier = Modifier.weight(1f),
                    color = colors.ink,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
                // The icon, its spoken description and its tint all switch on linkCopied, so a
                // screen reader also reports the copied state.
                Icon(
                    if (linkCopied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                    contentDescription = if (linkCopied) "কপি হয়েছে" else "কপি করুন",
                    tint = if (linkCopied) colors.green else colors.ink3,
                    modifier = Modifier.size(17.dp),
                )
            }
            // This line appears after the first copy and stays visible for as long as the dialog
            // remains composed.
            if (linkCopied) {
                Spacer(Modifier.height(7.dp))
                Text(
                    text = "লিংক কপি হয়েছে।",
                    color = colors.green,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            }

            Spacer(Modifier.height(18.dp))
            // Runs the same copy as tapping the link row, so either action switches the row icon
            // to the check mark and shows the confirmation line.
            RxButton(
                text = "লিংক কপি করুন",
                onClick = copyLink,
                modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Primary,
                size = RxButtonSize.Lg,
                leadingIcon = Icons.Filled.ContentCopy,
            )
            Spacer(Modifier.height(9.dp))
            // Remembered with no keys; the lambda keeps the first playStoreUrl, which is safe to
            // reuse only because that value is a constant.
            val openStore: () -> Unit = remember {
                { openUrl(playStoreUrl) }
            }
            RxButton(
                text = "প্লে স্টোরে দেখুন",
                onClick = openStore,
                modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Md,
                leadingIcon = Icons.Filled.OpenInNew,
            )
            Spacer(Modifier.height(9.dp))
            // Closes the dialog through the same callback as a dismiss request, and leaves the
            // clipboard and linkCopied as they are.
            RxButton(
                text = "ঠিক আছে",
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                kind = RxButtonKind.Ghost,
                size = RxButtonSize.Md,
            )
        }
    }
}
