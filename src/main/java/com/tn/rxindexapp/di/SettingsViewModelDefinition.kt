/*
 * Koin factory for the settings view model, combining profile, both sync repositories, local
 * doctor data, company preferences and public profile, all resolved from the scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.settings.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SettingsViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * The declared return type is ViewModel, so callers see only that type unless they cast.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        SettingsViewModel(
            profileRepository = scope.get(),
            catalogueSyncRepository = scope.get(),
            prescriptionSyncRepository = scope.get(),
            localDoctorData = scope.get(),
            companyPreferenceRepository = scope.get(),
            publicProfileRepository = scope.get(),
        )
}
