/*
 * Lets confirmIdentityChange be passed as a no-argument callback; arity 0 and the descriptor
 * confirmIdentityChange()V describe that target for reflection, while invoke calls it directly.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmIdentityChangeReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, DoctorProfileViewModel::class.java, "confirmIdentityChange", "confirmIdentityChange()V", 0), Function0<Unit> { override fun invoke() { (receiver as DoctorProfileViewModel).confirmIdentityChange() } }
