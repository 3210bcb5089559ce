/*
 * Severity categories a vital reading can be assessed into.
 */
package com.tn.rxindexapp.presentation.screens.queue

enum class VitalLevel { Normal, Watch, High, Low }
