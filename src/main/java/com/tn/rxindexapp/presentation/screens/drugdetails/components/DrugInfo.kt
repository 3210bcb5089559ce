package com.tn.rxindexapp.presentation.screens.drugdetails.components

/** Strength of a drug: an amount and its unit, e.g. 500 "mg". */
data class DrugStrength(
    val value: Int,
    val unit: String
) {
    override fun toString(): String = "$value $unit"
}

/** The facts [DrugInfoCard] shows about one drug. */
data class DrugInfo(
    val id: String,
    val name: String,
    val activeIngredient: String,
    val strength: DrugStrength,
    val dosageForm: String,
    val route: String
)
