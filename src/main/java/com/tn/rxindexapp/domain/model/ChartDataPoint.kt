/*
 * Pairs one text label with an integer value for charting.
 */
package com.tn.rxindexapp.domain.model

data class ChartDataPoint(
    val label: String,
    val value: Int
)
