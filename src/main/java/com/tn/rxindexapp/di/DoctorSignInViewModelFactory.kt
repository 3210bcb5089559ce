/*
 * Builds a DoctorSignInViewModel for Koin by resolving twelve dependencies from the scope that
 * invokes it. The object has the shape Koin expects of a definition, a function from Scope and
 * ParametersHolder to an instance, so it can be registered where a view model definition lambda
 * would go. It holds no state, and each call constructs a new view model.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.session.AuthPrompt
import com.tn.rxindexapp.data.session.DeviceIdentity
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.presentation.LocalDoctorData
import com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel
import com.tn.rxindexapp.presentation.screens.auth.ProfileCompletion
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DoctorSignInViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The first argument, named viewModel, is the Koin Scope that every lookup goes through. The
     * ParametersHolder it is never read, so parameters supplied at injection time do not reach the
     * view model.
     */
    override fun invoke(viewModel: Scope, it: ParametersHolder): ViewModel {
        // Named arguments are evaluated in the order written, so dependencies resolve top to
        // bottom. Every get asks for the unqualified binding and passes no parameters. If any of
        // the twelve types has no definition reachable from the scope, Koin throws and no view
        // model is created.
        return DoctorSignInViewModel(
            doctorApi = viewModel.get(clazz = DoctorApi::class, qualifier = null, parameters = null),
            sessionManager = viewModel.get(clazz = DoctorSessionManager::class, qualifier = null, parameters = null),
            doctorProfileRepository = viewModel.get(clazz = DoctorProfileRepository::class, qualifier = null, parameters = null),
            printSettingsRepository = viewModel.get(clazz = PrintSettingsRepository::class, qualifier = null, parameters = null),
            prescriptionSyncRepository = viewModel.get(clazz = PrescriptionSyncRepository::class, qualifier = null, parameters = null),
            deviceIdentity = viewModel.get(clazz = DeviceIdentity::class, qualifier = null, parameters = null),
            settingsState = viewModel.get(clazz = SettingsState::class, qualifier = null, parameters = null),
            prefs = viewModel.get(clazz = Prefs::class, qualifier = null, parameters = null),
            publicProfileRepository = viewModel.get(clazz = PublicProfileRepository::class, qualifier = null, parameters = null),
            localDoctorData = viewModel.get(clazz = LocalDoctorData::class, qualifier = null, parameters = null),
            authPrompt = viewModel.get(clazz = AuthPrompt::class, qualifier = null, parameters = null),
            profileCompletion = viewModel.get(clazz = ProfileCompletion::class, qualifier = null, parameters = null)
        )
    }
}
