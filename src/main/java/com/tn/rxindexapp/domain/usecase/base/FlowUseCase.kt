/*
 * Base for use cases that return a Flow; invoking it calls execute.
 */
package com.tn.rxindexapp.domain.usecase.base

import kotlinx.coroutines.flow.Flow

abstract class FlowUseCase<in P, out R> {
    abstract fun execute(params: P): Flow<R>

    operator fun invoke(params: P): Flow<R> = execute(params)
}
