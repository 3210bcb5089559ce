/*
 * Records one past search: its query text and timestamp, plus optional details of a medicine.
 */
package com.tn.rxindexapp.domain.model

data class RecentSearch(
    val id: Long,
    val query: String,
    val medicineId: String? = null,
    val medicineName: String? = null,
    val genericName: String? = null,
    val manufacturer: String? = null,
    val timestamp: Long,
)
