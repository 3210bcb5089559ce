/*
 * Lists the seven sync states that a database status can report.
 */
package com.tn.rxindexapp.presentation.screens.settings

enum class DbSyncState { Idle, Syncing, JustUpdated, Failed, Offline, Blocked, Throttled }
