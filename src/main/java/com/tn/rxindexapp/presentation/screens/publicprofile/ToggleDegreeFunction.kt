/*
 * Adapts the view model's toggleDegree into a plain (String) -> Unit callback, forwarding each
 * value.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class ToggleDegreeFunction(
    private val viewModel: PublicProfileViewModel
) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.toggleDegree(p0)
    }
}
