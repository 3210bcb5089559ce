/*
 * Declares how Koin builds the prescription-side objects: the formatting and safety use-cases as
 * fresh instances per request, one draft store kept for the life of the Koin container, and the
 * builder and index view models. Each view model's constructor arguments are filled by type from
 * the Koin graph when the view model is first requested. The shared draft store therefore reaches
 * both screens as the same object.
 */
package com.tn.rxindexapp.di

import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.repository.CatalogueSyncRepository
import com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository
import com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.InvestigationRepository
import com.tn.rxindexapp.domain.repository.MedicineRepository
import com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.domain.review.ReviewGate
import com.tn.rxindexapp.domain.review.ReviewLauncher
import com.tn.rxindexapp.domain.usecase.CheckDrugInteractionsUseCase
import com.tn.rxindexapp.domain.usecase.CheckPrescriptionSafetyUseCase
import com.tn.rxindexapp.domain.usecase.FormatPrescriptionUseCase
import com.tn.rxindexapp.presentation.screens.builder.RxBuilderViewModel
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.index.DrugIndexViewModel
import com.tn.rxindexapp.service.VoiceToTextParser
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Koin DI module: binds the use-cases, the RxDraftStore singleton
// (shared by RxBuilderViewModel and DrugIndexViewModel), RxBuilderViewModel,
// and DrugIndexViewModel.
val prescriptionModule = module {

    // factory yields a new instance on every get(), so no state carries over between callers.
    factory { FormatPrescriptionUseCase() }
    factory { CheckDrugInteractionsUseCase() }
    // The argument is resolved by its parameter type, so whichever definition matches that type is
    // injected.
    factory { CheckPrescriptionSafetyUseCase(get()) }

    // Single instance, injected into both RxBuilderViewModel and DrugIndexViewModel.
    single { RxDraftStore() }

    // viewModel ties the instance to the requesting screen's ViewModel lifecycle, so it survives
    // configuration changes but not the screen being finished.
    viewModel {
        // Named arguments let each get() infer its type from the parameter. If any type has no
        // definition in the started modules, creation throws at runtime rather than failing at
        // compile time.
        RxBuilderViewModel(
            store = get(),
            medicineRepository = get(),
            prescriptionRepository = get(),
            profileRepository = get(),
            suggestionRepository = get(),
            investigationRepository = get(),
            templateRepository = get(),
            checkSafety = get(),
            reviewGate = get(),
            reviewLauncher = get(),
            companyPreferenceRepository = get(),
            catalogueSync = get(),
        )
    }

    // Besides the shared store, this view model also takes a voice parser and the doctor session,
    // each resolved by type in the same way.
    viewModel {
        DrugIndexViewModel(
            store = get(),
            medicineRepository = get(),
            suggestionRepository = get(),
            voiceParser = get(),
            doctorSession = get(),
        )
    }
}
