/*
 * The two fields a search can target: brand or company.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

enum class SearchField {
    BRAND,
    COMPANY,
}
