/*
 * Adapts the view model's setBio into a plain (String) -> Unit callback.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class SetBioFunction(
    private val viewModel: PublicProfileViewModel
) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.setBio(p0)
    }
}
