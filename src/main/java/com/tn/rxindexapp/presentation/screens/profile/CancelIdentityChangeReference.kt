/*
 * Zero-argument function bound to a DoctorProfileViewModel: invoke casts the stored receiver and
 * calls cancelIdentityChange, so a null or foreign receiver throws on invoke.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CancelIdentityChangeReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, DoctorProfileViewModel::class.java, "cancelIdentityChange", "cancelIdentityChange()V", 0), Function0<Unit> { override fun invoke() { (receiver as DoctorProfileViewModel).cancelIdentityChange() } }
