/*
 * Lists the four navigation destinations: search, saved, prescriptions and more.
 */
package com.tn.rxindexapp.domain.model

enum class NavigationItem {
    SEARCH,
    SAVED,
    PRESCRIPTIONS,
    MORE,
}
