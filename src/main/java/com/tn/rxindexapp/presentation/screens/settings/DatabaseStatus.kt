/*
 * Holds the database version, medicine count and sync state; the defaults are zero and Idle.
 */
package com.tn.rxindexapp.presentation.screens.settings

data class DatabaseStatus(
    val version: Long = 0,
    val medicineCount: Int = 0,
    val syncState: DbSyncState = DbSyncState.Idle,
)
