package com.tn.rxindexapp.presentation.screens.drugdetails

import com.tn.rxindexapp.domain.model.DrugDetails
import com.tn.rxindexapp.domain.model.Medicine

/** The catalogue medicine behind these details, as the prescription draft takes it. */
internal fun DrugDetails.toDraftMedicine(): Medicine = Medicine(
    id = id,
    name = brandName,
    genericName = genericName,
    manufacturer = manufacturer,
    form = form,
    strength = strength,
    price = price,
)
