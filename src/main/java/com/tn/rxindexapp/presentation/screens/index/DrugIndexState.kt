/*
 * Holds a loading flag and medicine list; new instances start loading and empty.
 */
package com.tn.rxindexapp.presentation.screens.index

import com.tn.rxindexapp.domain.model.Medicine

data class DrugIndexState(
    val isLoading: Boolean = true,
    val medicines: List<Medicine> = emptyList()
)
