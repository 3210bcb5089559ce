package com.tn.rxindexapp.presentation.base

/**
 * User/UI actions
 */
interface MviIntent
