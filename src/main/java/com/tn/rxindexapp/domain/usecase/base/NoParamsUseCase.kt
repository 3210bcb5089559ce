package com.tn.rxindexapp.domain.usecase.base

/** Base contract for non-streaming, no-parameter suspend operations. */
abstract class NoParamsUseCase<out R> {
    abstract suspend fun execute(): R

    /**
     * Lets callers write useCase() rather than useCase.execute(); both run the same code.
     */
    suspend operator fun invoke(): R = execute()
}
