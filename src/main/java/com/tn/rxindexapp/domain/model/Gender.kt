package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/** Patient gender, chosen from a restricted set. */
@Serializable
enum class Gender { MALE, FEMALE, OTHER, NOT_SPECIFIED }
