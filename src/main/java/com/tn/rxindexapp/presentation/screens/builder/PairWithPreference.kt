/*
 * Bundles a query and its company preference into the Pair shape that applySearch takes.
 */
package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.CompanyPreference

private fun pairWithPreference(
    query: String,
    pref: CompanyPreference,
) = query to pref
