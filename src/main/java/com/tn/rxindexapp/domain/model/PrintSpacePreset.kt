package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/** S = compact, M = default, L = generous */
@Serializable
enum class PrintSpacePreset(val label: String) {
    /**
     * Serialized by constant name; labels can change without affecting saved settings.
     */
    S("Small"),
    M("Medium"),
    L("Large")
}
