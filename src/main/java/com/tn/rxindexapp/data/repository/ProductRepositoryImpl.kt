package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.remote.api.ApiService
import com.tn.rxindexapp.data.remote.api.response.toDomain
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Product
import com.tn.rxindexapp.domain.repository.ProductRepository

class ProductRepositoryImpl(
    private val apiService: ApiService
) : ProductRepository {

    override suspend fun getProducts(): ApiResponse<List<Product>> {
        // This when has no else branch, so it must cover every ApiResponse subtype; a new subtype
        // needs a branch here and in getProductById.
        return when (val response = apiService.getProducts()) {
            is ApiResponse.Success -> {
                // Items are converted in order; an empty list still gives Success with an empty
                // list.
                val products = response.data.map { it.toDomain() }
                ApiResponse.Success(products)
            }
            is ApiResponse.Error -> {
                // Error, UnexpectedResponse and NetworkError are returned as the same object, not
                // rebuilt.
                response
            }
            is ApiResponse.UnexpectedResponse -> {
                response
            }
            is ApiResponse.NetworkError -> {
                response
            }
        }
    }

    override suspend fun getProductById(id: String): ApiResponse<Product> {
        // The id is passed to the API as given, with no check here.
        return when (val response = apiService.getProductById(id)) {
            is ApiResponse.Success -> {
                val product = response.data.toDomain()
                ApiResponse.Success(product)
            }
            is ApiResponse.Error -> {
                response
            }
            is ApiResponse.UnexpectedResponse -> {
                response
            }
            is ApiResponse.NetworkError -> {
                response
            }
        }
    }

}
