/*
 * Holds the catalogue version and medicine count that CatalogueSyncRepository.status() returns.
 */
package com.tn.rxindexapp.domain.repository

data class CatalogueStatus(
    val version: Long,
    val medicineCount: Int,
)
