/*
 * Direction of the brand list; the view model flips between these two values.
 */
package com.tn.rxindexapp.presentation.screens.alternatives

enum class SortOrder {
    ASCENDING,
    DESCENDING,
}
