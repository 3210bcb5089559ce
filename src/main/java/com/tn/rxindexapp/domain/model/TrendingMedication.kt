/*
 * Pairs a medication name with its search count as plain data.
 */
package com.tn.rxindexapp.domain.model

data class TrendingMedication(
    val name: String,
    val searchCount: Int
)
