/*
 * Photo status as idle, failed, or uploading with an unchecked percent value.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

sealed interface PhotoState {
    data object Idle : PhotoState
    data class Uploading(val percent: Int) : PhotoState
    data object Failed : PhotoState
}
