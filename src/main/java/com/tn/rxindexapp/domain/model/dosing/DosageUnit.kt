/*
 * Lists the units a dose is measured in, with English and Bangla nouns for display. Only ML,
 * TEASPOON and TABLESPOON carry an mlEquivalent, and every other constant leaves it null. Being
 * @Serializable, the constants are stored by name, so renaming one changes stored values.
 */
package com.tn.rxindexapp.domain.model.dosing

import kotlinx.serialization.Serializable

@Serializable
enum class DosageUnit(val mlEquivalent: Double? = null) {
    TABLET,
    CAPSULE,
    /** Measured liquid. */
    ML(mlEquivalent = 1.0),
    /**
     * Fixed spoon sizes: 2 teaspoons times 5.0 is 10 ml, and 1 tablespoon is 15 ml.
     */
    TEASPOON(mlEquivalent = 5.0),
    TABLESPOON(mlEquivalent = 15.0),
    DROP,
    PUFF,
    UNIT,
    SACHET,
    /** Topical application (cream, gel, lotion, patch). */
    APPLICATION,
    SUPPOSITORY;

    /** English unit noun; singular for quantities up to 1, plural otherwise. */
    fun noun(quantity: Double): String {
        // The cut-off is <= 1.0, so 0.5 and 1.0 take the singular and 1.5 takes the plural; 0 also
        // gets the singular.
        val one = quantity <= 1.0
        // There is no else branch, so adding a constant fails to compile until this and the other
        // whens cover it.
        return when (this) {
            TABLET -> if (one) "tablet" else "tablets"
            CAPSULE -> if (one) "capsule" else "capsules"
            // ml is never pluralized.
            ML -> "ml"
            TEASPOON -> if (one) "teaspoon" else "teaspoons"
            TABLESPOON -> if (one) "tablespoon" else "tablespoons"
            DROP -> if (one) "drop" else "drops"
            PUFF -> if (one) "puff" else "puffs"
            UNIT -> if (one) "unit" else "units"
            SACHET -> if (one) "sachet" else "sachets"
            APPLICATION -> if (one) "application" else "applications"
            SUPPOSITORY -> if (one) "suppository" else "suppositories"
        }
    }

    /** Bangla unit name. */
    fun nounBn(): String = when (this) {
        // One form whatever the quantity, since no count is taken.
        TABLET -> "\u099f\u09cd\u09af\u09be\u09ac\u09b2\u09c7\u099f"
        CAPSULE -> "\u0995\u09cd\u09af\u09be\u09aa\u09b8\u09c1\u09b2"
        ML -> "\u09ae\u09bf\u09b2\u09bf"
        TEASPOON -> "\u099a\u09be-\u099a\u09be\u09ae\u099a"
        TABLESPOON -> "\u099f\u09c7\u09ac\u09bf\u09b2-\u099a\u09be\u09ae\u099a"
        DROP -> "\u09ab\u09cb\u0981\u099f\u09be"
        PUFF -> "\u09aa\u09be\u09ab"
        UNIT -> "\u0987\u0989\u09a8\u09bf\u099f"
        SACHET -> "\u09b8\u09cd\u09af\u09be\u09b6\u09c7"
        APPLICATION -> "\u09aa\u09cd\u09b0\u09af\u09bc\u09cb\u0997"
        SUPPOSITORY -> "\u09b8\u09be\u09aa\u09cb\u099c\u09bf\u099f\u09b0\u09bf"
    }

    /** True only for the countable units (tablet, capsule, unit). */
    fun isGridFriendly(): Boolean = this == TABLET || this == CAPSULE || this == UNIT
}
