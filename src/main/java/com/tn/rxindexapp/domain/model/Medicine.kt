package com.tn.rxindexapp.domain.model

/**
 * A brand from the local medicine catalogue, as search, recents, indications and the Rx builder
 * show it. Only id and name are always known; price is the catalogue's price text.
 */
data class Medicine(
    val id: String,
    val name: String,
    val genericName: String? = null,
    val manufacturer: String? = null,
    val manufacturerId: String? = null,
    val form: String? = null,
    val strength: String? = null,
    val price: String? = null,
)
