/*
 * Forwards each String passed to invoke straight to setBmdc on the receiver, which must be a
 * DoctorProfileViewModel or invoke throws.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetBmdcReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "setBmdc", "setBmdc(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).setBmdc(value) } }
