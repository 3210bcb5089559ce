package com.tn.rxindexapp.domain.model

/** Interaction severity. */
enum class InteractionSeverity { MINOR, MODERATE, MAJOR }
