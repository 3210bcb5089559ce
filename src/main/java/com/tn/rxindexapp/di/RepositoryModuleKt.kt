/*
 * Declares a Koin module that registers each data-layer repository as one shared instance, mostly
 * bound to its domain interface so callers depend on the interface rather than on the
 * implementation. Koin resolves each get() from the type of the matching constructor parameter, so
 * this module works only when loaded alongside modules that provide those dependencies. The
 * JvmName sets the Java facade class name to RepositoryModuleKt instead of the default name
 * derived from the file name.
 */
@file:JvmName("RepositoryModuleKt")

package com.tn.rxindexapp.di

import com.tn.rxindexapp.data.repository.GenericDetailsRepository
import com.tn.rxindexapp.data.repository.HomeRepositoryImpl
import com.tn.rxindexapp.data.repository.ProductRepositoryImpl
import com.tn.rxindexapp.domain.repository.ProductRepository
import org.koin.dsl.module

val repositoryModule = module {
    // Koin's single creates the instance lazily on first request and reuses it for the container's
    // lifetime. A dependency with no definition fails only at that first resolution, not when the
    // module is built.
    single<ProductRepository> { ProductRepositoryImpl(get()) }
    single<com.tn.rxindexapp.domain.firebase.DeviceTokenRepository> {
        com.tn.rxindexapp.domain.firebase.DeviceTokenRepositoryImpl(get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.CatalogueSyncRepository> {
        com.tn.rxindexapp.data.repository.CatalogueSyncRepositoryImpl(get(), get(), get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.HomeRepository> { HomeRepositoryImpl(get()) }
    // Registered under its concrete type with no interface binding, so consumers must request
    // GenericDetailsRepository itself.
    single { GenericDetailsRepository(get(), get(), get(), get()) }
    single<com.tn.rxindexapp.domain.repository.DrugRepository> {
        com.tn.rxindexapp.data.repository.DrugRepositoryImpl(get(), get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.IndicationRepository> {
        com.tn.rxindexapp.data.repository.IndicationRepositoryImpl(get())
    }
    single<com.tn.rxindexapp.domain.repository.InvestigationRepository> {
        com.tn.rxindexapp.data.repository.InvestigationRepositoryImpl(get())
    }
    single<com.tn.rxindexapp.domain.repository.MedicineRepository> {
        com.tn.rxindexapp.data.repository.MedicineRepositoryImpl(get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.PrescriptionRepository> {
        com.tn.rxindexapp.data.repository.PrescriptionRepositoryImpl(get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository> {
        com.tn.rxindexapp.data.repository.ClinicalTemplateRepositoryImpl(get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository> {
        // Each of the seven get() calls takes its type from the constructor parameter in the same
        // position, so a change to the constructor's parameter count must be matched here.
        com.tn.rxindexapp.data.repository.PrescriptionSyncRepositoryImpl(
            get(), get(), get(), get(), get(), get(), get()
        )
    }
    // Also bound only by its concrete class, so requesting it through an interface type would not
    // resolve.
    single { com.tn.rxindexapp.data.repository.QueueCacheRepositoryImpl(get(), get()) }
    single<com.tn.rxindexapp.domain.repository.MedicineSuggestionRepository> {
        com.tn.rxindexapp.data.repository.MedicineSuggestionRepositoryImpl(get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.DoctorProfileRepository> {
        com.tn.rxindexapp.data.repository.DoctorProfileRepositoryImpl(get(), get(), get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.DoctorAccountRepository> { com.tn.rxindexapp.data.repository.DoctorAccountRepositoryImpl(get()) }
    single<com.tn.rxindexapp.domain.repository.PrintSettingsRepository> {
        com.tn.rxindexapp.data.repository.PrintSettingsRepositoryImpl(get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.PublicProfileRepository> {
        com.tn.rxindexapp.data.repository.PublicProfileRepositoryImpl(get(), get(), get(), get())
    }
    single<com.tn.rxindexapp.domain.repository.CompanyPreferenceRepository> {
        com.tn.rxindexapp.data.repository.CompanyPreferenceRepositoryImpl(get(), get(), get(), get())
    }
}
