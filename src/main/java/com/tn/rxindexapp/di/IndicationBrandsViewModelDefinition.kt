/*
 * Produces an IndicationBrandsViewModel wired to the indication repository, the RxDraftStore
 * binding and the catalogue sync repository, all taken by type from the Koin scope.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.IndicationRepository
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.indications.IndicationBrandsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class IndicationBrandsViewModelDefinition : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The three lookups are passed positionally and must match the constructor's parameter order.
     * A new ViewModel is returned on every invocation.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        IndicationBrandsViewModel(
            scope.get(IndicationRepository::class, null, null),
            scope.get(RxDraftStore::class, null, null),
            scope.get(CatalogueSyncRepository::class, null, null),
        )
}
