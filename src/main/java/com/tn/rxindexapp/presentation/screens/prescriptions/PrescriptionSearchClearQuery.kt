/*
 * Adapts the view model's clearQuery into a no-argument function object that can be passed as a
 * callback.
 */
package com.tn.rxindexapp.presentation.screens.prescriptions

internal class PrescriptionSearchClearQuery(
    private val receiver: PrescriptionSearchViewModel
) : Function0<Unit> {
    override fun invoke() = receiver.clearQuery()
}
