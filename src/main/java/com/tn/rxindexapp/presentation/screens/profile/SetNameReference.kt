@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package com.tn.rxindexapp.presentation.screens.profile

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound references to [DoctorProfileViewModel] setters, as produced by `viewModel::fn`.
 * FunctionReference implements equals by receiver and target.
 */
internal class SetNameReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, DoctorProfileViewModel::class.java, "setName", "setName(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(value: String) { (receiver as DoctorProfileViewModel).setName(value) } }
