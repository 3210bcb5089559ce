/*
 * Registers the app's screen view models and a few shared objects with Koin, so that screens can
 * obtain them by type. Each viewModelOf entry builds its class through the constructor reference
 * and asks Koin for every constructor parameter. The single definitions at the end give one
 * instance per Koin container, which any definition that needs that type receives.
 */
package com.tn.rxindexapp.di

import com.tn.rxindexapp.presentation.LocalDoctorData
import com.tn.rxindexapp.presentation.MainActivityViewModel
import com.tn.rxindexapp.presentation.notices.NoticeCenter
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesViewModel
import com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel
import com.tn.rxindexapp.presentation.screens.auth.ProfileCompletion
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsViewModel
import com.tn.rxindexapp.presentation.screens.home.HomeViewModel
import com.tn.rxindexapp.presentation.screens.indications.IndicationBrandsViewModel
import com.tn.rxindexapp.presentation.screens.indications.IndicationsViewModel
import com.tn.rxindexapp.presentation.screens.prescriptions.PrescriptionSearchViewModel
import com.tn.rxindexapp.presentation.screens.preview.RxPreviewViewModel
import com.tn.rxindexapp.presentation.screens.printsettings.PrintSettingsViewModel
import com.tn.rxindexapp.presentation.screens.profile.DoctorProfileViewModel
import com.tn.rxindexapp.presentation.screens.publicprofile.PublicProfileViewModel
import com.tn.rxindexapp.presentation.screens.queue.PatientQueueViewModel
import com.tn.rxindexapp.presentation.screens.queue.QueueBoardState
import com.tn.rxindexapp.presentation.screens.saved.SavedViewModel
import com.tn.rxindexapp.presentation.screens.settings.FeedbackViewModel
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import com.tn.rxindexapp.presentation.screens.settings.SettingsViewModel
import com.tn.rxindexapp.presentation.screens.settings.companies.PreferredCompaniesViewModel
import com.tn.rxindexapp.presentation.screens.settings.templates.ClinicalTemplatesViewModel
import com.tn.rxindexapp.presentation.screens.splash.SplashViewModel
import com.tn.rxindexapp.domain.push.PushEventBus
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * module only collects definitions. If a constructor parameter has no matching definition in any
 * loaded module, the failure appears when that view model is first created, not when this block
 * runs.
 */
val appModule = module {
    // viewModelOf ties each instance to the Android ViewModel lifecycle. A repeated request from
    // the same owner returns the cached instance, while a different owner gets a new one.
    viewModelOf(::MainActivityViewModel)
    viewModelOf(::HomeViewModel)
    viewModelOf(::SplashViewModel)
    viewModelOf(::DrugDetailsViewModel)
    viewModelOf(::BrandAlternativesViewModel)
    viewModelOf(::IndicationsViewModel)
    viewModelOf(::IndicationBrandsViewModel)
    viewModelOf(::SavedViewModel)
    viewModelOf(::DoctorProfileViewModel)
    viewModelOf(::PublicProfileViewModel)
    viewModelOf(::DoctorSignInViewModel)
    viewModelOf(::RxPreviewViewModel)
    viewModelOf(::SettingsViewModel)
    viewModelOf(::FeedbackViewModel)
    viewModelOf(::PrintSettingsViewModel)
    viewModelOf(::ClinicalTemplatesViewModel)
    viewModelOf(::PreferredCompaniesViewModel)
    viewModelOf(::PrescriptionSearchViewModel)
    // The single definitions below can still satisfy these view models' parameters even though
    // they come later in the block, because Koin looks up each parameter only when an instance is
    // being built.
    viewModelOf(::PatientQueueViewModel)
    // A process-wide singleton, not a viewModel, so every screen shares the same instance.
    single { PushEventBus() }
    // Process-wide doctor-data holder, shared as a single instance.
    single { LocalDoctorData(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // Process-wide settings host behind SettingsViewModel, shared as a single instance.
    single { SettingsState(get(), get(), get(), get(), get()) }
    // Process-wide queue board behind PatientQueueViewModel, shared as a single instance.
    single { QueueBoardState(get(), get(), get(), get()) }
    // Process-wide notice center, shared as a single instance.
    single { NoticeCenter(get(), get(), get()) }
    // Process-wide profile-completion host, shared as a single instance.
    single { ProfileCompletion(get(), get()) }
}
