package com.tn.rxindexapp.data.local.database.dao.catalogue

/**
 * Price for a brand; `price` is null when none is recorded.
 */
data class BrandPrice(
    val id: String,
    val price: String?,
)
