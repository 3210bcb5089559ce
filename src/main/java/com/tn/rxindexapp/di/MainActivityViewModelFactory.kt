/*
 * Builds a MainActivityViewModel for Koin from eight dependencies looked up in the invoking scope.
 * It uses the same Scope-and-ParametersHolder function shape that Koin uses for definitions. It
 * keeps no state, and each invocation constructs a fresh view model.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.data.session.SessionManager
import com.tn.rxindexapp.domain.firebase.DeviceTokenRepository
import com.tn.rxindexapp.domain.push.PushEventBus
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.presentation.MainActivityViewModel
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MainActivityViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Lookups go through the Scope passed as viewModel. The ParametersHolder it is ignored, so
     * per-call injection parameters have no effect here.
     */
    override fun invoke(viewModel: Scope, it: ParametersHolder): ViewModel {
        // SessionManager and DoctorSessionManager are requested as separate types, so each needs
        // its own definition in the graph. All eight lookups use no qualifier, and a missing
        // binding makes Koin throw before the constructor runs.
        return MainActivityViewModel(
            sessionManager = viewModel.get(clazz = SessionManager::class, qualifier = null, parameters = null),
            catalogueSync = viewModel.get(clazz = CatalogueSyncRepository::class, qualifier = null, parameters = null),
            medicineRequests = viewModel.get(clazz = MedicineSuggestionRepository::class, qualifier = null, parameters = null),
            prescriptionSync = viewModel.get(clazz = PrescriptionSyncRepository::class, qualifier = null, parameters = null),
            doctorSession = viewModel.get(clazz = DoctorSessionManager::class, qualifier = null, parameters = null),
            settingsState = viewModel.get(clazz = SettingsState::class, qualifier = null, parameters = null),
            deviceTokens = viewModel.get(clazz = DeviceTokenRepository::class, qualifier = null, parameters = null),
            pushEvents = viewModel.get(clazz = PushEventBus::class, qualifier = null, parameters = null)
        )
    }
}
