/*
 * A two-value flag, HIGH or LOW, with no constant for a normal reading.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

enum class VitalFlag { HIGH, LOW }
