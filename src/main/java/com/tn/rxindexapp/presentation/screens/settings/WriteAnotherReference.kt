/*
 * Wraps a receiver as a no-argument callback that calls writeAnother on it, with the constructor
 * arguments naming the target and its owner class.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to FeedbackViewModel.writeAnother on the given receiver.
internal class WriteAnotherReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, FeedbackViewModel::class.java, "writeAnother", "writeAnother()V", 0),
    () -> Unit {

    /**
     * Throws if the receiver is null or not a FeedbackViewModel.
     */
    override fun invoke() {
        (receiver as FeedbackViewModel).writeAnother()
    }
}
