/*
 * Adapts the view model's removeExpertise into a plain (String) -> Unit callback, passing each
 * string straight through.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class RemoveExpertiseFunction(
    private val viewModel: PublicProfileViewModel
) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.removeExpertise(p0)
    }
}
