/*
 * Three size steps, declared from smallest (Sm) to largest (Lg).
 */
package com.tn.rxindexapp.ui.components

enum class RxButtonSize { Sm, Md, Lg }
