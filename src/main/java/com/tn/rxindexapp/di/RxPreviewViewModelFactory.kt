/*
 * Constructs an RxPreviewViewModel for Koin by pulling ten collaborators from the invoking scope.
 * These include the RxDraftStore, the print and WhatsApp share services, the formatting use case
 * and the prescription repositories. The object matches Koin's definition signature, a function
 * from Scope and ParametersHolder to an instance, and carries no state of its own.
 */
package com.tn.rxindexapp.di

import androidx.lifecycle.ViewModel
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import com.tn.rxindexapp.domain.usecase.FormatPrescriptionUseCase
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.preview.RxPreviewViewModel
import com.tn.rxindexapp.service.PrescriptionPrintService
import com.tn.rxindexapp.service.WhatsAppShareService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RxPreviewViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The Scope arrives under the name viewModel and serves every lookup. The ParametersHolder it
     * is unused.
     */
    override fun invoke(viewModel: Scope, it: ParametersHolder): ViewModel {
        // RxDraftStore is fetched from the scope like any other dependency. Whether this view
        // model shares that store instance with other consumers therefore depends on how
        // RxDraftStore is defined, not on this factory. An unresolvable type makes Koin throw
        // before construction.
        return RxPreviewViewModel(
            store = viewModel.get(clazz = RxDraftStore::class, qualifier = null, parameters = null),
            profileRepository = viewModel.get(clazz = DoctorProfileRepository::class, qualifier = null, parameters = null),
            printSettingsRepository = viewModel.get(clazz = PrintSettingsRepository::class, qualifier = null, parameters = null),
            whatsAppShareService = viewModel.get(clazz = WhatsAppShareService::class, qualifier = null, parameters = null),
            printService = viewModel.get(clazz = PrescriptionPrintService::class, qualifier = null, parameters = null),
            formatPrescriptionUseCase = viewModel.get(clazz = FormatPrescriptionUseCase::class, qualifier = null, parameters = null),
            prefs = viewModel.get(clazz = Prefs::class, qualifier = null, parameters = null),
            prescriptionRepository = viewModel.get(clazz = PrescriptionRepository::class, qualifier = null, parameters = null),
            prescriptionSyncRepository = viewModel.get(clazz = PrescriptionSyncRepository::class, qualifier = null, parameters = null),
            doctorApi = viewModel.get(clazz = DoctorApi::class, qualifier = null, parameters = null)
        )
    }
}
