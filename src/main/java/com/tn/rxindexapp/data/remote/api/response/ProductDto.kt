package com.tn.rxindexapp.data.remote.api.response

import com.tn.rxindexapp.domain.model.Product
import kotlinx.serialization.Serializable

/** A product from `GET products`; only id is required. */
@Serializable
data class ProductDto(
    val id: String,
    val name: String = "",
)

fun ProductDto.toDomain(): Product = Product(id = id, name = name)
