package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.Medicine
import com.tn.rxindexapp.domain.model.SavedMedicine
import kotlinx.coroutines.flow.Flow

/** Searches the medicine catalogue and manages the recent/saved lists. */
interface MedicineRepository {

    /** Catalogue details for one medicine by id. */
    suspend fun getMedicineById(id: String): ApiResponse<Medicine>

    /** Searches the catalogue by name. */
    suspend fun searchMedicines(query: String): ApiResponse<List<Medicine>>

    /**
     * Search used while writing a prescription.
     *
     * @param preferredManufacturerIds the doctor's preferred manufacturers.
     */
    suspend fun searchMedicinesForPrescribing(
        query: String,
        preferredManufacturerIds: List<String>,
    ): ApiResponse<List<Medicine>>

    /** Every medicine in the catalogue. */
    suspend fun getAllMedicines(): ApiResponse<List<Medicine>>

    /** Recently viewed medicines, at most [limit]. */
    fun observeRecentMedicines(limit: Int): Flow<List<Medicine>>

    /** Clears the recently-viewed list. */
    suspend fun clearRecentMedicines()

    /** Reactive count of brands. */
    fun observeBrandCount(): Flow<Int>

    /** Reactive brand count per dosage form, keyed by dosage form. */
    fun observeDosageFormCounts(): Flow<Map<String, Int>>

    /** Reactive list of manufacturer names. */
    fun observeManufacturerNames(): Flow<List<String>>

    /** Stores a recent medicine search. */
    suspend fun saveRecentSearch(query: String)

    /** Records a medicine as recently viewed. */
    suspend fun saveRecentMedicine(
        medicineId: String,
        brandName: String,
        genericName: String?,
        manufacturer: String?
    )

    /** Bookmarks a medicine. */
    suspend fun saveMedicine(
        medicineId: String,
        brandName: String,
        genericName: String,
        strength: String,
        manufacturer: String
    )

    /** Removes a bookmark. */
    suspend fun unsaveMedicine(drugId: String)

    /** Bookmarked medicines. */
    fun observeSavedMedicines(): Flow<List<SavedMedicine>>

    /** Whether one medicine is bookmarked. */
    fun observeIsMedicineSaved(medicineId: String): Flow<Boolean>

    /** Clears all bookmarks. */
    suspend fun clearSavedMedicines()

    /** Other brands of the same generic ingredient, excluding the shown medicine. */
    suspend fun getBrandAlternatives(
        genericIngredient: String,
        excludeMedicineId: String
    ): ApiResponse<List<Medicine>>

    /** Price text per brand id. */
    suspend fun brandPrices(brandIds: List<String>): Map<String, String>
}
