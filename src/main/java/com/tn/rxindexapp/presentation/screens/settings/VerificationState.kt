/*
 * Lists the four verification states that VerificationInfo.status can take.
 */
package com.tn.rxindexapp.presentation.screens.settings

enum class VerificationState { Unverified, Pending, Verified, Rejected }
