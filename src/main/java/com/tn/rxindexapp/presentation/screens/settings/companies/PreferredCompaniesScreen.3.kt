package com.tn.rxindexapp.presentation.screens.settings.companies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.CompanyPreference
import com.tn.rxindexapp.domain.model.PreferredCompany
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.theme.rxColors

// Catalogue results block: the company list, its empty state and the "showing first N" note.
@Composable
private fun CatalogueResults(
    results: List<PreferredCompany>,
    matchCount: Int,
    catalogueCount: Int,
    query: String,
    pref: CompanyPreference,
    onAdd: (PreferredCompany) -> Unit,
    onRemove: (PreferredCompany) -> Unit,
) {
    val c = rxColors
    // True when the list is cut short. For example, 50 rows out of 212 matches shows "50 of 212"
    // and the note at the bottom.
    val more = matchCount > results.size
    // Match count shown beside the label.
    CompanyLabel("All companies") {
        Text(
            if (more) "${results.size} of $matchCount" else "$matchCount",
            color = c.ink3,
            fontSize = 12.sp,
        )
    }
    // The banner does not hide results. Rows still show, and only adding new ones is disabled.
    if (pref.isFull()) {
        CompanyBanner(
            title = "Your list is full at 30",
            modifier = Modifier.padding(bottom = 10.dp),
            icon = Icons.Filled.Info,
            text = "You can still see everything. Remove one company below to make room for another.",
        )
    }
    if (results.isEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(c.card)
                .border(1.dp, c.line, RoundedCornerShape(14.dp))
                .padding(horizontal = 16.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "No company matches “${query.trim()}”",
                color = c.ink,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
            )
            // A catalogue count of 0 means there are no companies on the device yet, so a
            // different spelling cannot help and the text points to sync.
            Text(
                text = if (catalogueCount > 0) {
                    "The device carries $catalogueCount companies. Try a shorter spelling " +
                        "— “incep”, “sk”, “drug”."
                } else {
                    "The company list arrives with the drug database. Sync it from Settings " +
                        "and try again."
                },
                color = c.ink2,
                fontSize = 13.sp,
                lineHeight = 19.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // With no rows, nothing below renders, including the "showing the first" note.
        return
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .border(1.dp, c.line, RoundedCornerShape(14.dp)),
    ) {
        results.forEachIndexed { index, company ->
            val rank = pref.rankOf(company.id)
            // Dividers go only between rows, never above the first.
            if (index > 0) {
                RxDivider()
            }
            // Can't be added while the list is full and it isn't already in it.
            val disabled = pref.isFull() && rank == 0
            // Keyed on rank so the lambda is rebuilt when the company joins or leaves the list. A
            // rank above 0 means it is already listed, so a tap removes it; 0 means a tap adds it.
            val onClick =
                remember(rank, onRemove, company, onAdd) {
                    { if (rank > 0) onRemove(company) else onAdd(company) }
                }
            CatalogueRow(
                company = company,
                query = query,
                rank = rank,
                disabled = disabled,
                onClick = onClick,
            )
        }
    }
    if (more) {
        Text(
            "Showing the first ${results.size}. Keep typing to narrow it.",
            color = c.ink3,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, top = 9.dp),
        )
    }
}
