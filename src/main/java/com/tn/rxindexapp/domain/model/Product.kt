package com.tn.rxindexapp.domain.model

/** A product from the products endpoint. */
data class Product(
    val id: String,
    val name: String,
)
