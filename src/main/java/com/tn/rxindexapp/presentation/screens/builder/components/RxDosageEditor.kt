package com.tn.rxindexapp.presentation.screens.builder.components

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.dosing.DosageUnit
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.ui.theme.rxColors

private val UNIT_META = listOf(
    UnitMeta(DosageUnit.TABLET, "Tablet", null, "Tablet"),
    UnitMeta(DosageUnit.CAPSULE, "Capsule", null, "Capsule"),
    UnitMeta(DosageUnit.ML, "ml", null, "Solution"),
    UnitMeta(DosageUnit.TEASPOON, "Teaspoon", "5 ml", "Syrup"),
    UnitMeta(DosageUnit.TABLESPOON, "Tablespoon", "15 ml", "Syrup"),
    UnitMeta(DosageUnit.DROP, "Drop", null, "Drops"),
    UnitMeta(DosageUnit.PUFF, "Puff", null, "Inhaler"),
    UnitMeta(DosageUnit.UNIT, "Unit", "insulin", "Injection"),
    UnitMeta(DosageUnit.SACHET, "Sachet", null, "Sachet"),
    UnitMeta(DosageUnit.APPLICATION, "Apply", null, "Cream"),
    UnitMeta(DosageUnit.SUPPOSITORY, "Suppository", null, "Suppository"),
)

/**
 * Throws NoSuchElementException when the unit has no entry in UNIT_META, so every DosageUnit
 * passed here needs one.
 */
private fun metaOf(unit: DosageUnit) = UNIT_META.first { it.unit == unit }

/** Whether a dose in this unit can be halved. */
private fun DosageUnit.isHalfable() =
    this == DosageUnit.TABLET || this == DosageUnit.TEASPOON || this == DosageUnit.TABLESPOON

@Composable
fun RxDosageEditor(
    target: DosageTarget,
    asDialog: Boolean,
    onConfirm: (PrescriptionItem) -> Unit,
    onDismiss: () -> Unit,
    recent: List<Regimen> = emptyList(),
) {
    // Both presentations route outside taps and back presses to onDismiss.
    if (asDialog) {
        // usePlatformDefaultWidth = false lets the dialog body set its own width instead of the
        // platform's default dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) { dialogBody(target, recent, onConfirm, onDismiss) }
    } else {
        // skipPartiallyExpanded = true opens the sheet fully instead of stopping at the
        // half-height state.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = rxColors.bg,
        ) { sheetBody(target, recent, onConfirm, onDismiss) }
    }
}
