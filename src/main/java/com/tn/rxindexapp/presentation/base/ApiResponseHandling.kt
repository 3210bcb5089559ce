/*
 * Maps an ApiResponse either to its success payload or to a localized error string resource, so
 * screens handle every response shape through just two callbacks.
 */
package com.tn.rxindexapp.presentation.base

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.error_no_connection
import com.tn.rxindexapp.resources.error_timeout
import com.tn.rxindexapp.resources.error_unexpected
import com.tn.rxindexapp.resources.error_unexpected_response
import org.jetbrains.compose.resources.StringResource

inline fun <T> ApiResponse<out T>.fold(
    onSuccess: (T) -> Unit,
    onError: (StringResource) -> Unit,
) {
    // The when covers each ApiResponse case; every Error becomes the generic unexpected message,
    // and nothing it carries is passed on.
    when (this) {
        is ApiResponse.Success -> onSuccess(this.data)
        is ApiResponse.Error -> onError(Res.string.error_unexpected)
        ApiResponse.UnexpectedResponse -> onError(Res.string.error_unexpected_response)
        ApiResponse.NetworkError.NoConnection -> onError(Res.string.error_no_connection)
        ApiResponse.NetworkError.Timeout -> onError(Res.string.error_timeout)
    }
}
