package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.theme.rxColors

// Order section of the preferred companies screen: the label, the reorderable list with
// its hint line, the note about where changes are saved, and a warning when the list is full.
@Composable
private fun OrderSection(
    pref: CompanyPreference,
    wide: Boolean,
    flashId: String?,
    onMove: (from: Int, to: Int) -> Unit,
    onRemove: (PreferredCompany) -> Unit,
) {
    val c = rxColors
    // The count is the current list size. The "SAVED" chip is fixed text and shows whatever the
    // list's state.
    CompanyLabel("Your order · ${pref.companies.size}") {
        Text(
            "SAVED", modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.rule)
                .padding(horizontal = 6.dp, vertical = 1.dp),
            color = c.ink3, fontSize = 9.5.sp, fontFamily = FontFamily.Monospace
        )
    }
    CompanyOrderList(pref.companies, pref.boostOn, wide, flashId, onMove, onRemove)
    Row(
        Modifier.padding(start = 4.dp, top = 9.dp, end = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top
    ) {
        // The icon has a null content description because the text beside it carries the meaning.
        // The 1.dp top padding lines it up with the first text line under Alignment.Top.
        Icon(
            Icons.Filled.Info, null, Modifier
                .padding(top = 1.dp)
                .size(14.dp), tint = c.line2
        )
        // Wide layouts get a hint naming both dragging and the Alt + ↑ ↓ keys; narrow ones get
        // only the hold-to-drag hint.
        Text(
            if (wide) "Drag the grip to reorder, or focus it and press Alt + ↑ ↓." else "Hold the grip to drag a company up or down.",
            color = c.ink3, fontSize = 12.sp, lineHeight = 17.sp
        )
    }
    Text(
        "Changes work on ${getThisDevice()} straight away. Save sends the list to your rxIndex " +
                "account, so it survives a reinstall and reaches ${getOtherDevice()}.",
        modifier = Modifier
            .padding(top = 18.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.paper)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = c.ink2, fontSize = 12.5.sp, lineHeight = 19.sp
    )
    // The warning appears only while pref.isFull is true. The 30 in its text is fixed here rather
    // than read from pref, so it has to be changed by hand if the limit changes.
    if (pref.isFull) Row(
        Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top
    ) {
        Icon(
            Icons.Filled.Info, null, Modifier
                .padding(top = 1.dp)
                .size(15.dp),
            tint = c.terra
        )
        Text(
            "The list holds 30. Remove one to add another.",
            color = c.terraDk, fontSize = 12.5.sp, lineHeight = 18.sp
        )
    }
}
