/*
 * Turns a receiver into a one-argument function that forwards a PrintSpacePreset to
 * setBottomSpace. The arity 1 and the signature string name that target.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.printsettings

import com.tn.rxindexapp.domain.model.PrintSpacePreset
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to PrintSettingsViewModel.setBottomSpace, handed to PrintControls.
internal class PrintControlsBottomSpaceReference(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver,
    PrintSettingsViewModel::class.java,
    "setBottomSpace", "setBottomSpace(Lcom/tn/rxindexapp/domain/model/PrintSpacePreset;)V", 0),
    Function1<PrintSpacePreset, Unit> {
    /**
     * setBottomSpace goes through edit, so each call updates the whole settings row first and then
     * writes it to the repository.
     */
    override fun invoke(p1: PrintSpacePreset) {
        (boundReceiver as PrintSettingsViewModel).setBottomSpace(p1)
    }
}
