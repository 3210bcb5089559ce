package com.tn.rxindexapp.data.local.database.dao.catalogue

/** A manufacturer's id and display name. */
data class ManufacturerRow(
    val id: String,
    val name: String,
)
