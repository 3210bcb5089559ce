package com.tn.rxindexapp.data.mapper

import com.tn.rxindexapp.data.local.database.entity.SearchHistoryEntity
import com.tn.rxindexapp.domain.model.RecentSearch

/**
 * Entity ↔ domain mappers for [SearchHistoryEntity] and [RecentSearch].
 * Both shapes share the same fields; the mappers are mechanical.
 */
fun SearchHistoryEntity.toRecentSearch(): RecentSearch = RecentSearch(
    id = id,
    query = query,
    medicineId = medicineId,
    medicineName = medicineName,
    genericName = genericName,
    manufacturer = manufacturer,
    timestamp = timestamp,
)

/**
 * Inverse of toRecentSearch. Every field, including id and timestamp, is copied one to one, so a
 * round trip keeps the same values.
 */
fun RecentSearch.toEntity(): SearchHistoryEntity = SearchHistoryEntity(
    id = id,
    query = query,
    medicineId = medicineId,
    medicineName = medicineName,
    genericName = genericName,
    manufacturer = manufacturer,
    timestamp = timestamp,
)
