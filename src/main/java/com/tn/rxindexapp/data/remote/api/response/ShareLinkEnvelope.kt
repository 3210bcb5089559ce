package com.tn.rxindexapp.data.remote.api.response

import kotlinx.serialization.Serializable

// ---- Share links ----
@Serializable
data class ShareLinkEnvelope(val share: ShareLinkDto? = null)
