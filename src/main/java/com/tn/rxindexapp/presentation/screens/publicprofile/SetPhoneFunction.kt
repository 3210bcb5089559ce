/*
 * Adapts the view model's setPhone into a plain (String) -> Unit callback, forwarding each value.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class SetPhoneFunction(
    private val viewModel: PublicProfileViewModel
) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.setPhone(p0)
    }
}
