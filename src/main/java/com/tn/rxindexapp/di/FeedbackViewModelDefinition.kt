/*
 * Koin factory that creates the feedback view model, resolving its single account repository from
 * the calling scope and ignoring any passed parameters.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.settings.FeedbackViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FeedbackViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        FeedbackViewModel(accountRepository = scope.get())
}
