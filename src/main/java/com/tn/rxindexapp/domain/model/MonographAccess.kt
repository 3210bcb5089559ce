package com.tn.rxindexapp.domain.model

/** Why full monograph text can be shown, withheld, or reported as unavailable. */
enum class MonographAccess {
    /**
     * Declaration order fixes ordinals, so reordering constants changes ordinal and compareTo
     * results.
     */
    AVAILABLE,
    LOADING,
    PROFILE_INCOMPLETE,
    OFFLINE,
    THROTTLED,
    NOT_AVAILABLE,
    BLOCKED,
    FAILED,
}
