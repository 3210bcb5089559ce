/*
 * Serializable body with one required flag setting public profile visibility.
 */
package com.tn.rxindexapp.data.remote.api.request

import kotlinx.serialization.Serializable

@Serializable
data class PublicProfileVisibilityRequest(
    val isPublic: Boolean,
)
