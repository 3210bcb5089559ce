/*
 * Distinguishes five sheet kinds; EditChamber and RemoveChamber carry the Chamber they act on,
 * while the other three are singletons without data.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

import com.tn.rxindexapp.domain.model.Chamber

internal sealed interface OpenSheet {
    data object Specialty : OpenSheet
    data object LockedIdentity : OpenSheet
    data class EditChamber(val chamber: Chamber) : OpenSheet
    data object NewChamber : OpenSheet
    data class RemoveChamber(val chamber: Chamber) : OpenSheet
}
