/*
 * Exposes each DAO as a Koin singleton taken from the shared RxIndexDatabase, so classes can
 * inject a DAO without the database itself.
 */
package com.tn.rxindexapp.di

import com.tn.rxindexapp.data.local.database.RxIndexDatabase
import org.koin.dsl.module

/**
 * A RxIndexDatabase definition must be loaded alongside this module, or resolving any DAO below
 * fails.
 */
val daoModule = module {

    // Built lazily on first injection, then reused.
    single { get<RxIndexDatabase>().searchHistoryDao() }

    single { get<RxIndexDatabase>().savedMedicineDao() }

    single { get<RxIndexDatabase>().prescriptionDao() }

    single { get<RxIndexDatabase>().medicineSuggestionDao() }

    single { get<RxIndexDatabase>().serialPoolDao() }

    single { get<RxIndexDatabase>().clinicalTemplateDao() }

    single { get<RxIndexDatabase>().templateGroupDao() }

    single { get<RxIndexDatabase>().catalogueDao() }

    single { get<RxIndexDatabase>().catalogueSyncDao() }

    single { get<RxIndexDatabase>().investigationDao() }

    single { get<RxIndexDatabase>().queueDao() }

    single { get<RxIndexDatabase>().genericDetailsCacheDao() }
}
