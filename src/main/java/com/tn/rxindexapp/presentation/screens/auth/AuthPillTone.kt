package com.tn.rxindexapp.presentation.screens.auth

/** Status-pill tone: active, or the calm default muted. */
enum class AuthPillTone { Active, Muted }
