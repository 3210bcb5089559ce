/*
 * Shows DrugHeaderSection in preview entries using two sets of parameters. The first four pass
 * drugName, nationalDrugCode, dinNumber and drugType inside RxindexTheme, with registered,
 * unregistered, long-name and dark variants. The last four pass brandName, isOtc, genericName and
 * a 16.dp padding modifier, and have no theme wrapper, so they render without the app's theme.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.RxindexTheme

@Preview(name = "DrugHeaderSection - Registered", showBackground = true)
@Composable
private fun DrugHeaderSectionRegisteredPreview() {
    RxindexTheme {
        DrugHeaderSection(
            drugName = "TYLENOL 8 HOUR ARTHRITIS PAIN REG STR",
            nationalDrugCode = "00049900090",
            dinNumber = "00577944",
            drugType = "Rx"
        )
    }
}

/**
 * The nationalDrugCode parameter is a plain string, so this entry passes the text "Not Registered"
 * in place of a code.
 */
@Preview(name = "DrugHeaderSection - Not Registered", showBackground = true)
@Composable
private fun DrugHeaderSectionUnregisteredPreview() {
    RxindexTheme {
        DrugHeaderSection(
            drugName = "Aspirin",
            nationalDrugCode = "Not Registered",
            dinNumber = "02136424",
            drugType = "OTC"
        )
    }
}

/**
 * A drug name long enough to need more than one line, to show how the header lays it out.
 */
@Preview(name = "DrugHeaderSection - Long Names", showBackground = true)
@Composable
private fun DrugHeaderSectionLongNamesPreview() {
    RxindexTheme {
        DrugHeaderSection(
            drugName = "EXTRA STRENGTH ALLERGY SINUS HEADACHE ACETAMINOPHEN PHENYLEPHRINE 325MG/10MG",
            nationalDrugCode = "00049900090",
            dinNumber = "02256930",
            drugType = "OTC"
        )
    }
}

@Preview(name = "DrugHeaderSection - Dark Mode", showBackground = true)
@Composable
private fun DrugHeaderSectionDarkPreview() {
    // darkTheme = true forces the dark palette whatever the system setting is.
    RxindexTheme(darkTheme = true) {
        DrugHeaderSection(
            drugName = "TYLENOL 8 HOUR ARTHRITIS PAIN REG STR",
            nationalDrugCode = "00049900090",
            dinNumber = "00577944",
            drugType = "Rx"
        )
    }
}

/**
 * These entries have no RxindexTheme wrapper, unlike those above.
 */
@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewPanadol() {
    // The 16.dp padding comes through the modifier parameter, so it is applied by whatever
    // DrugHeaderSection does with its modifier.
    DrugHeaderSection(
        brandName = "Panadol",
        isOtc = true,
        genericName = "Paracetamol",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewIbuprofen() {
    // isOtc = false gives the non-OTC case, the counterpart to the Panadol entry.
    DrugHeaderSection(
        brandName = "Generic Ibuprofen",
        isOtc = false,
        genericName = "Ibuprofen",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewExtendedRelease() {
    // Long brand and generic names, with parentheses in the generic name.
    DrugHeaderSection(
        brandName = "Acetylsalicylic Acid Extended Release",
        isOtc = true,
        genericName = "Acetylsalicylic Acid (Aspirin)",
        modifier = Modifier.padding(16.dp)
    )
}

@Preview(showBackground = true)
@Composable
private fun DrugHeaderSectionPreviewDefault() {
    // Same arguments as the Panadol entry, shown as its own entry in the preview pane.
    DrugHeaderSection(
        brandName = "Panadol",
        isOtc = true,
        genericName = "Paracetamol",
        modifier = Modifier.padding(16.dp)
    )
}
