/*
 * Pairs a dosage unit with its display label, an optional subtitle and a form glyph.
 */
package com.tn.rxindexapp.presentation.screens.builder.components

import com.tn.rxindexapp.domain.model.dosing.DosageUnit

internal data class UnitMeta(val unit: DosageUnit, val label: String, val sub: String? = null, val formGlyph: String)
