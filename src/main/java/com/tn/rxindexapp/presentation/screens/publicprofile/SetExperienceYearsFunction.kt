/*
 * Adapts the view model's setExperienceYears into a plain (Int) -> Unit callback, forwarding each
 * value.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

class SetExperienceYearsFunction(
    private val viewModel: PublicProfileViewModel
) : (Int) -> Unit {
    override fun invoke(p0: Int) {
        viewModel.setExperienceYears(p0)
    }
}
