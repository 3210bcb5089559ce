/*
 * Assembles a DrugDetailsViewModel from six dependencies, each taken by type from the Koin scope
 * passed in, with no qualifier and no parameters. The holder argument is ignored.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.DrugRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsViewModel
import com.tn.rxindexapp.util.analytics.AnalyticsTracker
import com.tn.rxindexapp.util.logging.ErrorLogger
import com.tn.rxindexapp.util.network.ConnectivityChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class DrugDetailsViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Named arguments tie each lookup to its constructor parameter, so their order here need not
     * follow the constructor. Lookups run from top to bottom, and if any binding is missing the
     * call throws before the ViewModel is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        DrugDetailsViewModel(
            drugRepository = scope.get(DrugRepository::class, null, null),
            medicineRepository = scope.get(MedicineRepository::class, null, null),
            savedStateHandle = scope.get(SavedStateHandle::class, null, null),
            analyticsTracker = scope.get(AnalyticsTracker::class, null, null),
            errorLogger = scope.get(ErrorLogger::class, null, null),
            connectivityChecker = scope.get(ConnectivityChecker::class, null, null),
        )
}
