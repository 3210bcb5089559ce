/*
 * Turns a receiver into a one-argument function that forwards a PrintSpacePreset to setTopSpace.
 * The arity 1 and the signature string name that target.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.printsettings

import com.tn.rxindexapp.domain.model.PrintSpacePreset
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to PrintSettingsViewModel.setTopSpace, handed to PrintControls.
internal class PrintControlsTopSpaceReference(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver,
    PrintSettingsViewModel::class.java,
    "setTopSpace", "setTopSpace(Lcom/tn/rxindexapp/domain/model/PrintSpacePreset;)V", 0),
    Function1<PrintSpacePreset, Unit> {
    /**
     * setTopSpace goes through edit, so each call updates the whole settings row first and then
     * writes it to the repository.
     */
    override fun invoke(p1: PrintSpacePreset) {
        (boundReceiver as PrintSettingsViewModel).setTopSpace(p1)
    }
}
