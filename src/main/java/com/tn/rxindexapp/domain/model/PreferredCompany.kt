package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * A company identified by [id], with a display [name].
 */
@Serializable
data class PreferredCompany(val id: String, val name: String)
