/*
 * Possible states of a queued patient, stored in QueuePatient.status.
 */
package com.tn.rxindexapp.presentation.screens.queue

enum class QueueStatus { Waiting, Active, Seen }
