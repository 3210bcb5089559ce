/*
 * Adapts the view model's setPhonePublic into a plain (Boolean) -> Unit callback, forwarding each
 * value.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class SetPhonePublicFunction(
    private val viewModel: PublicProfileViewModel
) : (Boolean) -> Unit {
    override fun invoke(p0: Boolean) {
        viewModel.setPhonePublic(p0)
    }
}
