/*
 * Calls addChamber on the held DoctorProfileViewModel when invoked with no arguments; a receiver
 * of any other type makes invoke throw ClassCastException.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AddChamberReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, DoctorProfileViewModel::class.java, "addChamber", "addChamber()V", 0), Function0<Unit> { override fun invoke() { (receiver as DoctorProfileViewModel).addChamber() } }
