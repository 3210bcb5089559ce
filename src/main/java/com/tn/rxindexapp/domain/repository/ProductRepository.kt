package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Product

/** Manages the products catalogue. */
interface ProductRepository {

    /** All products. */
    suspend fun getProducts(): ApiResponse<List<Product>>

    /** One product by id. */
    suspend fun getProductById(id: String): ApiResponse<Product>
}
