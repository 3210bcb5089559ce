package com.tn.rxindexapp.domain.repository

/**
 * Keeps the local medicine catalogue in sync with the server.
 */
interface CatalogueSyncRepository {
    /**
     * Runs one sync pass and reports its result as a SyncOutcome.
     */
    suspend fun sync(): SyncOutcome
    /**
     * Current catalogue version and medicine count, as a CatalogueStatus.
     */
    suspend fun status(): CatalogueStatus

    /** True once the catalogue has been seeded into the local store. */
    suspend fun isCatalogueReady(): Boolean

    /** True when the signed-in account is on the basic (unpaid) tier. */
    suspend fun isBasicTier(): Boolean

    /** True when the signed-in doctor is in the unverified tier. */
    suspend fun isUnverifiedTier(): Boolean
}
