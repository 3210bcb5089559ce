package com.tn.rxindexapp.domain.model

import com.tn.rxindexapp.domain.model.dosing.Regimen

/**
 * Converts a structured-catalogue [Medicine] into a prescription item. The
 * catalogue fields are copied into the item.
 */
fun Medicine.toPrescriptionItem(
    regimen: Regimen? = null,
    notes: String? = null,
): PrescriptionItem.DatabaseMedicine = PrescriptionItem.DatabaseMedicine(
    medicineId = id,
    name = name,
    genericName = genericName,
    manufacturer = manufacturer,
    strength = strength,
    form = form,
    regimen = regimen,
    notes = notes,
)

/**
 * Reverse conversion built from the item's own fields — no DB lookup.
 * A blank catalogue id falls back to the item's id.
 */
fun PrescriptionItem.toCatalogueMedicine(): Medicine = Medicine(
    id           = (this as? PrescriptionItem.DatabaseMedicine)?.medicineId?.takeIf { it.isNotBlank() } ?: id,
    name         = name,
    genericName  = genericName,
    manufacturer = (this as? PrescriptionItem.DatabaseMedicine)?.manufacturer,
    form         = form,
    strength     = strength,
)
