/*
 * Supplies an IndicationsViewModel whose single dependency, the IndicationRepository, is fetched
 * by type from the Koin scope. The ParametersHolder is never read.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.IndicationRepository
import com.tn.rxindexapp.presentation.screens.indications.IndicationsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class IndicationsViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        IndicationsViewModel(scope.get(IndicationRepository::class, null, null))
}
