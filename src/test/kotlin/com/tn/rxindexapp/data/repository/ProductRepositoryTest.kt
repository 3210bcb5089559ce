/*
 * Checks ProductRepository against the local test server after signing in. The list holds 26
 * products. Fetching the fourth one by id returns a value equal to the list entry. An unknown id
 * comes back as an Error with code 404.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.repository.ProductRepository
import com.tn.rxindexapp.signInAtStub
import com.tn.rxindexapp.withStubApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductRepositoryTest {
    @Test
    fun listsProductsAndFindsOneById() = withStubApp { koin ->
        signInAtStub(koin)
        val products = koin.get<ProductRepository>()
        val all = (products.getProducts() as ApiResponse.Success).data
        assertEquals(26, all.size)
        assertEquals(ApiResponse.Success(all[3]), products.getProductById(all[3].id))
        val missing = products.getProductById("no-such-product")
        assertTrue("$missing", missing is ApiResponse.Error && missing.code == 404)
    }
}
