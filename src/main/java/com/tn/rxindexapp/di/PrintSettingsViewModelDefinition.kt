/*
 * Koin factory that builds the print-settings view model from a repository and a print service
 * resolved from the scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.printsettings.PrintSettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PrintSettingsViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Parameters are ignored, so callers cannot pass per-screen values through this factory.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        PrintSettingsViewModel(
            repository = scope.get(),
            printService = scope.get(),
        )
}
