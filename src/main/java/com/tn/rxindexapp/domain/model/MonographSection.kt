package com.tn.rxindexapp.domain.model

/** One labelled monograph paragraph. */
data class MonographSection(
    val title: String,
    val body: String,
)
