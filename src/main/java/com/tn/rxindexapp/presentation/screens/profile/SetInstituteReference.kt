/*
 * Bound one-argument reference to setInstitute; invoke passes the value through unchanged and
 * returns Unit, so callers get no result from the setter.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetInstituteReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "setInstitute", "setInstitute(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).setInstitute(value) } }
