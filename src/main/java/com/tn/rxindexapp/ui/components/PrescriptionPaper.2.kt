package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.linesOf
import com.tn.rxindexapp.presentation.screens.builder.clinical.vitalsText

// True when any clinical section or the vitals hold data.
private fun railHasClinical(state: BuilderState): Boolean {
    val c = state.clinical
    // Vitals alone make this true, matching the vitals slot of the OE block.
    return c.cc.isNotEmpty() || c.oe.isNotEmpty() || c.vitals.isNotEmpty()
        || c.inv.isNotEmpty() || c.dx.isNotEmpty()
}

@Composable
private fun ClinicalRail(state: BuilderState, modifier: Modifier = Modifier) {
    val c = state.clinical
    // Blocks always appear in the fixed order CC, OE, INV, DX, spaced 14dp apart.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ClinBlock(ClinId.CC, linesOf(c, ClinId.CC))
        // Null is passed instead of formatting an empty vitals list, and OE takes c.oe directly
        // rather than going through linesOf like the other blocks.
        ClinBlock(ClinId.OE, c.oe, vitals = if (c.vitals.isEmpty()) null else vitalsText(c.vitals))
        ClinBlock(ClinId.INV, linesOf(c, ClinId.INV))
        ClinBlock(ClinId.DX, linesOf(c, ClinId.DX))
    }
}
