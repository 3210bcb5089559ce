/*
 * Koin factory that creates the prescription-search view model from a repository and the draft
 * store, each resolved from the scope by type.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.prescriptions.PrescriptionSearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PrescriptionSearchViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        PrescriptionSearchViewModel(repository = scope.get(), draftStore = scope.get())
}
