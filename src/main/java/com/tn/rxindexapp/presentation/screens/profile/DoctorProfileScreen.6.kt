package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.theme.rxColors

// Lays out the consultation fee heading, the visit, follow-up and report fee fields,
// and the explanatory notes.
@Composable
private fun ChamberFees(
    chamber: Chamber,
    onVisitFee: (Int?) -> Unit,
    onFollowUpFee: (Int?) -> Unit,
    onReportFee: (Int?) -> Unit
) {
    val c = rxColors
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "CONSULTATION FEES",
                color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold
            )
            Text(
                text = "leave blank if not set",
                color = c.ink3, fontSize = 11.sp
            )
        }
        // Each box has the same weight of 1f, so the three fee fields split the width left after
        // the two 10dp gaps into equal thirds.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(modifier = Modifier.weight(1f)) { FeeField("Visit", chamber.visitFee, onVisitFee) }
            Box(modifier = Modifier.weight(1f)) { FeeField("Follow-up", chamber.followUpFee, onFollowUpFee) }
            Box(modifier = Modifier.weight(1f)) { FeeField("Report", chamber.reportFee, onReportFee) }
        }
        // A fee of null and a fee of 0 mean different things: blank means no price is set, while 0
        // means the patient is seen free.
        Text(
            "Blank means no price set. Enter 0 for patients you see free.",
            modifier = Modifier.padding(top = 6.dp),
            color = c.ink3, fontSize = 11.sp, lineHeight = 16.sp
        )
        // This summary reads the chamber passed in, so it changes only once the callbacks' updates
        // come back as a new chamber.
        Text(
            "This chamber: ${feeLabel(chamber.visitFee)} visit · " +
                "${feeLabel(chamber.followUpFee)} follow-up · " +
                "${feeLabel(chamber.reportFee)} report",
            modifier = Modifier.padding(top = 3.dp),
            color = c.ink2, fontSize = 11.5.sp, lineHeight = 16.sp
        )
    }
}
