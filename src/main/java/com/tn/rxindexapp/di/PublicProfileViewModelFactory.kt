/*
 * Supplies Koin with a PublicProfileViewModel built from the PublicProfileRepository and
 * DoctorProfileRepository found in the calling scope. Any parameters passed at injection time are
 * ignored.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.presentation.screens.publicprofile.PublicProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PublicProfileViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(viewModel: Scope, it: ParametersHolder): ViewModel {
        // Both gets use no qualifier, so each resolves the default binding of its repository type.
        return PublicProfileViewModel(
            publicProfile = viewModel.get(clazz = PublicProfileRepository::class, qualifier = null, parameters = null),
            profiles = viewModel.get(clazz = DoctorProfileRepository::class, qualifier = null, parameters = null)
        )
    }
}
