package com.tn.rxindexapp.data.remote.network

/**
 * Result of a call: the data, an HTTP (or local) error with its code, a body that could not be
 * read, or a network failure.
 */
sealed interface ApiResponse<out T> {
    /** The data of a [Success], else null. */
    fun getDataOrNull(): T? = (this as? Success)?.data

    data class Success<out T>(val data: T) : ApiResponse<T>

    data class Error(val code: Int, val message: String) : ApiResponse<Nothing>

    data object UnexpectedResponse : ApiResponse<Nothing>

    sealed interface NetworkError : ApiResponse<Nothing> {
        data object NoConnection : NetworkError
        data object Timeout : NetworkError
    }
}
