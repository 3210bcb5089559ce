/*
 * Creates a SavedViewModel from the prescription and medicine repositories plus the RxDraftStore,
 * each fetched by type and without a qualifier from the Koin scope handed to invoke.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.saved.SavedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class SavedViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The arguments are positional, so changing the constructor's parameter order means reordering
     * these three lookups to match.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        SavedViewModel(
            scope.get(PrescriptionRepository::class, null, null),
            scope.get(MedicineRepository::class, null, null),
            scope.get(RxDraftStore::class, null, null),
        )
}
