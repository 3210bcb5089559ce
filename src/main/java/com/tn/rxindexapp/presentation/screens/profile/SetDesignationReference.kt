/*
 * String callback for setDesignation: the name and descriptor passed to FunctionReferenceImpl
 * describe the target, and invoke makes the call on the cast receiver.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetDesignationReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "setDesignation", "setDesignation(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).setDesignation(value) } }
