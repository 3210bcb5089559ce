package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.search.PrescriptionSummary
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateLabel
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.theme.RxColors

// Body of the prescription detail sheet: patient and visit details, the serial with its
// copy action, the diagnosis, the medicine count and the preview and edit buttons.
@Composable
private fun ColumnScope.PrescriptionDetailContent(
    summary: PrescriptionSummary,
    c: RxColors,
    serial: String?,
    clipboard: ClipboardManager,
    serialCopied: MutableState<Boolean>,
    onPreview: () -> Unit,
    onEdit: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(bottom = 28.dp),
    ) {
        // A blank or whitespace-only name falls back to "Unnamed patient", so the heading is never
        // empty.
        Text(
            text = summary.patientName.ifBlank { "Unnamed patient" },
            color = c.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The age and sex line is shown only when ageSexLabel returns non-null.
        ageSexLabel(summary)?.let { line ->
            Text(text = line, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 2.dp))
        }

        Spacer(Modifier.size(14.dp))

        // Date and serial side by side.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.paper)
                .padding(13.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both halves take weight 1f, so the date and serial columns always split the row
            // width evenly around the 1dp divider.
            Column(Modifier.weight(1f)) {
                Text("VISIT", color = c.ink3, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                Text(
                    dateLabel(summary),
                    color = c.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            Box(Modifier.width(1.dp).height(38.dp).background(c.line))
            // The serial half is clickable only when a serial exists; with a null serial it gets a
            // plain Modifier, so there is nothing to tap and nothing is copied. The clip comes
            // before the click handler so the press ripple follows the rounded corners.
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .then(
                        if (serial == null) {
                            Modifier
                        } else {
                            // Copying writes the raw serial to the clipboard and sets the
                            // caller-owned serialCopied flag. That flag switches the label, icon
                            // and tint to the copied look, and stays set until the caller clears
                            // it.
                            Modifier.clickable {
                                clipboard.setText(AnnotatedString(serial))
                                serialCopied.value = true
                            }
                        },
                    ),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text(
                        if (serialCopied.value) "SERIAL COPIED" else "SERIAL",
                        color = if (serialCopied.value) c.green else c.ink3,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The copy or check icon is drawn only for a real serial, so the "Not yet
                    // assigned" state never shows a copy affordance.
                    if (serial != null) {
                        Icon(
                            if (serialCopied.value) Icons.Filled.Check else Icons.Filled.ContentCopy,
                            if (serialCopied.value) {
                                "\u0995\u09aa\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
                            } else {
                                "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u0995\u09aa\u09bf \u0995\u09b0\u09c1\u09a8"
                            },
                            Modifier.size(12.dp),
                            tint = if (serialCopied.value) c.green else c.ink3,
                        )
                    }
                }
                // Kept to one line with an ellipsis so a long serial cannot push the row taller
                // than the date half.
                Text(
                    serial ?: "Not yet assigned",
                    color = if (serial == null) c.ink3 else c.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }

        // A blank diagnosis drops the whole section, including its spacer, so no empty gap is left
        // above Medicines.
        summary.diagnosis.takeIf(String::isNotBlank)?.let { dx ->
            Spacer(Modifier.size(16.dp))
            TemplateLabel("Diagnosis")
            Text(dx, color = c.ink, fontSize = 15.sp, lineHeight = 22.sp)
        }

        Spacer(Modifier.size(16.dp))
        TemplateLabel("Medicines")
        // Only a count of exactly 1 uses the singular; 0 reads "0 medicines".
        Text(
            if (summary.medicineCount == 1) {
                "1 medicine"
            } else {
                "${summary.medicineCount} medicines"
            },
            color = c.ink2,
            fontSize = 14.sp,
        )

        Spacer(Modifier.size(20.dp))
        // Preview and Edit share the width equally.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RxButton(
                "Preview",
                onClick = onPreview,
                modifier = Modifier.weight(1f),
                kind = RxButtonKind.Secondary,
                icon = Icons.Filled.Visibility,
            )
            RxButton(
                "Edit",
                onClick = onEdit,
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.Edit,
            )
        }
        Text(
            "Edit opens a copy in the builder. This visit stays as it is.",
            color = c.ink3,
            fontSize = 11.5.sp,
            lineHeight = 16.sp,
            modifier = Modifier.padding(top = 9.dp),
        )
    }
}
