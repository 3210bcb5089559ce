package com.tn.rxindexapp.presentation.screens.settings.companies

import com.tn.rxindexapp.domain.model.PreferredCompany

/**
 * A company removed from the list, carrying its former rank so it can be put back in place.
 */
data class RetiredCompany(
    val company: PreferredCompany,
    val rank: Int,
)
