package com.tn.rxindexapp.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Initialize Koin with all modules.
 * [extraConfig] is applied before the modules are registered.
 */
fun initKoin(extraConfig: KoinApplication.() -> Unit = {}) {
    // Koin allows one global start; calling initKoin again while it runs throws.
    startKoin {
        extraConfig()
        modules(
            appModule,
            networkModule,
            repositoryModule,
            daoModule,
            prescriptionModule,
            platformModule()
        )
    }
}
