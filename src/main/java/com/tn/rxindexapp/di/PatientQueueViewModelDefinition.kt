/*
 * Koin factory that builds the patient-queue view model from five scope-resolved dependencies,
 * including the queue board, draft store and prescription repository.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.presentation.screens.queue.PatientQueueViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PatientQueueViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Each get() resolves by the parameter's type, so the trailing comments only record which
     * registrations must exist.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel =
        PatientQueueViewModel(
            profileRepository = scope.get(),
            board = scope.get(),   // QueueBoardState
            draftStore = scope.get(),       // RxDraftStore
            prescriptionRepository = scope.get(),       // PrescriptionRepository
            prefs = scope.get(),
        )
}
