/*
 * Koin factory for the home view model, whose six dependencies are all pulled from the scope by
 * the type each named argument expects.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.home.HomeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class HomeViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Named arguments keep this call valid if the constructor reorders its parameters.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        HomeViewModel(
            profileRepository = scope.get(),
            medicineRepository = scope.get(),
            prefs = scope.get(),
            draftStore = scope.get(),
            lastOnline = scope.get(),
            noticeCenter = scope.get(),
        )
}
