/*
 * Koin factory for the preferred-companies view model, which takes a repository, the catalogue DAO
 * and the profile repository from the scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.settings.companies.PreferredCompaniesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PreferredCompaniesViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * A new view model is constructed on every invocation; its lifetime depends on how Koin
     * registers this definition.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        PreferredCompaniesViewModel(
            repository = scope.get(),
            catalogueDao = scope.get(),
            profileRepository = scope.get(),
        )
}
