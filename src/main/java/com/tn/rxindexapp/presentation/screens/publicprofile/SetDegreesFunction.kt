/*
 * Adapts the view model's setDegrees into a plain (String) -> Unit callback, passing text straight
 * through.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class SetDegreesFunction(
    private val viewModel: PublicProfileViewModel
) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.setDegrees(p0)
    }
}
