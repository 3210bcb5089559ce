/*
 * Creates a DoctorProfileViewModel from two repositories, each looked up by type in the given Koin
 * scope. The ParametersHolder goes unused.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.presentation.screens.profile.DoctorProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class DoctorProfileViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The arguments are positional, so they must follow the constructor's parameter order: the
     * doctor profile repository first, then the public profile repository.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        DoctorProfileViewModel(
            scope.get(DoctorProfileRepository::class, null, null),
            scope.get(PublicProfileRepository::class, null, null),
        )
}
