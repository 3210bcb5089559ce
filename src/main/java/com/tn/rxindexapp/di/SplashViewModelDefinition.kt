/*
 * Builds the SplashViewModel from a BaseUrlRepository and Prefs, both resolved by type from the
 * Koin scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.domain.firebase.BaseUrlRepository
import com.tn.rxindexapp.presentation.screens.splash.SplashViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class SplashViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Named arguments keep each lookup bound to its parameter. The ParametersHolder is ignored, so
     * callers cannot pass values through it.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        SplashViewModel(
            baseUrlRepository = scope.get(BaseUrlRepository::class, null, null),
            prefs = scope.get(Prefs::class, null, null),
        )
}
