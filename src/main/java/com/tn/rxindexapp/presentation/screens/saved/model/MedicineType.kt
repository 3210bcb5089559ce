/*
 * Fixed medicine categories, each paired with a human-readable label.
 */
package com.tn.rxindexapp.presentation.screens.saved.model

enum class MedicineType(val label: String) {
    ALLOPATHIC("Allopathic"),
    HERBAL("Herbal"),
    HOMEOPATHIC("Homeopathic"),
    AYURVEDIC("Ayurvedic")
}
