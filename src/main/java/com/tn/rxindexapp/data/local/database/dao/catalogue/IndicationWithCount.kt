package com.tn.rxindexapp.data.local.database.dao.catalogue

/** A therapeutic-area card: an overview row plus how many brands name it. */
data class IndicationWithCount(
    val id: String,
    val name: String,
    val slug: String,
    val generic_count: Int,
)
