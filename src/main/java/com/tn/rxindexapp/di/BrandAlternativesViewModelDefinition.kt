/*
 * Builds a BrandAlternativesViewModel in the shape of a Koin definition function, taking each
 * dependency by type from the scope it is given.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class BrandAlternativesViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Every call returns a new instance. Both lookups pass no qualifier and no parameters, and a
     * missing binding makes the call throw. The parameters holder is never read.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        BrandAlternativesViewModel(
            medicineRepository = scope.get(MedicineRepository::class, null, null),
            savedStateHandle = scope.get(SavedStateHandle::class, null, null),
        )
}
