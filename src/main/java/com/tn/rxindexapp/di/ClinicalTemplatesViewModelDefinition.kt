/*
 * Supplies Koin with a factory that builds the clinical-templates view model from dependencies
 * already registered in the scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.settings.templates.ClinicalTemplatesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ClinicalTemplatesViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Parameters go unused; each scope.get() resolves by the constructor parameter's type, so a
     * missing registration fails when the view model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        ClinicalTemplatesViewModel(
            repository = scope.get(),
            medicineRepository = scope.get(),
        )
}
