/*
 * Mutable tally for one medicine: its prescription count and last-use value.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.Medicine

internal data class MostPrescribedStat(
    var med: Medicine,
    var count: Int,
    var lastUsed: Long,
)
