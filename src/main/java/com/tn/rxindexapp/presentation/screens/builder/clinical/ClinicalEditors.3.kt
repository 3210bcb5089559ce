package com.tn.rxindexapp.presentation.screens.builder.clinical

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Lays out the clinical lines in a wrapping row that scrolls vertically once it exceeds maxHeight.
@Composable
fun ClinLines(
    lines: List<String>, onSet:(Int,String)->Unit, onRemove:(Int)->Unit,
    modifier:Modifier=Modifier, maxHeight: Dp = 150.dp
){
    // An empty list draws nothing and takes no space.
    if (lines.isEmpty()) return
    // Remembered so the scroll position survives recomposition when a line is edited.
    val scroll = rememberScrollState()
    // heightIn must come before verticalScroll, so the cap bounds the visible viewport while the
    // scroll lets content grow past it. Callbacks pass list positions, which shift after a
    // removal.
    FlowRow(
        modifier.fillMaxWidth().heightIn(max=maxHeight).verticalScroll(scroll),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement   = Arrangement.spacedBy(7.dp)
    ){ lines.forEachIndexed{ idx,txt ->
        ClinLine(txt, onSet={onSet(idx,it)}, onRemove={onRemove(idx)})
    }}
}
