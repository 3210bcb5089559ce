package com.tn.rxindexapp.domain.usecase.base

/**
 * Base contract for non-streaming operations with parameters.
 * Implementations provide `execute`; the `operator invoke` function delegates to it so
 * calls read as `useCase(params)`.
 */
abstract class UseCase<in P, out R> {
    /**
     * P is contravariant, so a UseCase<Any, R> can stand where a UseCase<String, R> is expected.
     */
    abstract suspend fun execute(params: P): R

    suspend operator fun invoke(params: P): R = execute(params)
}
