/*
 * Turns a receiver into a zero-argument function that runs printAlignmentTest on it. The arity 0
 * and the name and signature strings describe that target.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.printsettings

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to PrintSettingsViewModel.printAlignmentTest, handed to PrintControls.
internal class PrintControlsAlignmentTestReference(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver,
    PrintSettingsViewModel::class.java,
    "printAlignmentTest", "printAlignmentTest()V", 0),
    Function0<Unit> {
    /**
     * The receiver is cast only here, so a wrong receiver type fails on the first call.
     */
    override fun invoke() {
        (boundReceiver as PrintSettingsViewModel).printAlignmentTest()
    }
}
