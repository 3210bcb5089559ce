package com.tn.rxindexapp.presentation.screens.auth

/**
 * Layout class of the auth screens: a narrow handset, the centred card, or a desktop/tablet window.
 */
internal enum class AuthLayout { Phone, Card, Desktop }
