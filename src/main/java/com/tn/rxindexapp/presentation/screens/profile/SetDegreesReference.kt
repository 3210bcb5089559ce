/*
 * Lets setDegrees be handed out as a Function1<String, Unit>; invoke casts the receiver to
 * DoctorProfileViewModel on every call before forwarding the value.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetDegreesReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "setDegrees", "setDegrees(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).setDegrees(value) } }
