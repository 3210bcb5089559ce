package com.tn.rxindexapp.presentation.base

/**
 * Everything that describes the screen UI
 */
interface MviState
