/*
 * Turns a receiver into a one-argument Boolean function that calls setHeaderOn. The arity and
 * signature strings describe that target.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.printsettings

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to PrintSettingsViewModel.setHeaderOn, handed to PrintControls.
internal class PrintControlsHeaderReference(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver,
    PrintSettingsViewModel::class.java,
    "setHeaderOn", "setHeaderOn(Z)V", 0),
    Function1<Boolean, Unit> {
    /**
     * The flag passes through unchanged, and edit then copies it into the settings row.
     */
    override fun invoke(p1: Boolean) {
        (boundReceiver as PrintSettingsViewModel).setHeaderOn(p1)
    }
}
