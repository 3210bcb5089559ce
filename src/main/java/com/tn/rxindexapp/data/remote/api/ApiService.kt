/*
 * Wraps an HttpClient in suspend calls to product and device-token endpoints, and runs each
 * request inside safeApiCall so callers receive an ApiResponse rather than the raw call result.
 */
package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.api.request.DeviceTokenDeleteRequest
import com.tn.rxindexapp.data.remote.api.request.DeviceTokenUpdateRequest
import com.tn.rxindexapp.data.remote.api.response.DeviceTokenUpdateResponse
import com.tn.rxindexapp.data.remote.api.response.ProductDto
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.data.remote.network.safeApiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

class ApiService(
    private val client: HttpClient
) {
    suspend fun getProducts(): ApiResponse<List<ProductDto>> {
        return safeApiCall {
            // body() deserializes the response into the declared return type, here a list of
            // ProductDto.
            client.get("products").body()
        }
    }

    suspend fun getProductById(id: String): ApiResponse<ProductDto> {
        return safeApiCall {
            client.get("products/$id").body()
        }
    }

    suspend fun updateDeviceToken(request: DeviceTokenUpdateRequest): ApiResponse<DeviceTokenUpdateResponse> {
        return safeApiCall {
            // Registering and deleting a token share one path and differ only in HTTP method and
            // body type.
            client.post(PATH_DEVICE_TOKEN) {
                setBody(request)
            }.body()
        }
    }

    suspend fun deleteDeviceToken(deviceToken: String): ApiResponse<Unit> {
        return safeApiCall {
            client.delete(PATH_DEVICE_TOKEN) {
                // The token is sent in the DELETE request body rather than in the URL.
                setBody(DeviceTokenDeleteRequest(deviceToken))
            }
            // The response body is never read; the block yields Unit once the delete call returns.
            Unit
        }
    }

    private companion object {
        const val PATH_DEVICE_TOKEN = "auth/notification/user_device_token"
    }
}
