/*
 * Lists the three demo variants that an onboarding intro slide can carry.
 */
package com.tn.rxindexapp.presentation.screens.onboarding

internal enum class DemoKind { SEARCH, RX, INDICATIONS }
