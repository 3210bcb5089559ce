/*
 * One-argument function bound to a DoctorProfileViewModel; invoke forwards its String to
 * selectChamber, matching arity 1 and a descriptor that takes java.lang.String and returns void.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectChamberReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "selectChamber", "selectChamber(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).selectChamber(value) } }
