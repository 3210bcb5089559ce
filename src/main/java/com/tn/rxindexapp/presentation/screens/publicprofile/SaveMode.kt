/*
 * Two-value enum, Idle or Saving, for the profile save state.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

enum class SaveMode {
    Idle, Saving
}
