/*
 * Holds one assistant's identity, phone, chamber link and status flags as an immutable value with
 * generated equality and copy.
 */
package com.tn.rxindexapp.presentation.screens.settings

/**
 * chamberId may be null while chamber is not; only the last three flags have defaults.
 */
data class Assistant(
    val id: String,
    val name: String,
    val phone: String,
    val chamberId: String?,
    val chamber: String,
    val pending: Boolean,
    val phoneVerified: Boolean = false,
    val active: Boolean = true,
    val canCollectFees: Boolean = false
)
