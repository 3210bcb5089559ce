@file:JvmName("FeedbackViewModelKt")

package com.tn.rxindexapp.presentation.screens.settings

/** Length caps for the feedback form inputs. */
const val FEEDBACK_TITLE_MAX = 120

/**
 * Caps typed input and also the stored payload, version stamp included.
 */
const val FEEDBACK_MESSAGE_MAX = 4000
