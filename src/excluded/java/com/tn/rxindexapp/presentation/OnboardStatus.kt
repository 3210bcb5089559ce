package com.tn.rxindexapp.presentation

/** Onboarding status: still resolving, needed, or done. */
private enum class OnboardStatus { Loading, Needed, Done }
