package com.tn.rxindexapp.data.local.database.dao.catalogue

/**
 * A brand (specialty card) with its joined names: the dosage form, generic and
 * manufacturer live on their own ref tables. `price`, `pack_size` and
 * `manufacturer_uuid` default to null since not every query selects them.
 */
data class BrandWithNames(
    val id: String,
    val name: String,
    val dosage_form: String?,
    val strength: String?,
    val generic_name: String?,
    val manufacturer_name: String?,
    val price: String? = null,
    val pack_size: String? = null,
    val manufacturer_uuid: String? = null,
)
