/*
 * Holds a serializable list of specialty key/label pairs with a separate catch-all key, and looks
 * up a key's display label by linear search.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * Both properties have defaults, so kotlinx.serialization treats them as optional and a payload
 * lacking either one still decodes.
 */
@Serializable
data class SpecialtyCatalogue(val items: List<Specialty> = emptyList(), val otherKey: String = "other") {

    /**
     * The first item with a matching key wins, so duplicates resolve to the earliest; an unknown
     * key gives an empty string, e.g. "ent" gives "ENT" but "other" gives "" because SEED has no
     * such item.
     */
    fun labelFor(key: String): String = items.firstOrNull { it.key == key }?.label ?: ""

    companion object {
        /**
         * Built-in catalogue of 22 specialties, whose otherKey matches the default.
         */
        val SEED = SpecialtyCatalogue(
            listOf(
                Specialty("general-practice", "General Practice"),
                Specialty("medicine", "Medicine"),
                Specialty("cardiology", "Cardiology"),
                Specialty("paediatrics", "Paediatrics"),
                Specialty("gynae-obs", "Gynae & Obs"),
                Specialty("surgery", "Surgery"),
                Specialty("skin-vd", "Skin & VD"),
                Specialty("ent", "ENT"),
                Specialty("orthopaedics", "Orthopaedics"),
                Specialty("neurology", "Neurology"),
                Specialty("psychiatry", "Psychiatry"),
                Specialty("diabetes-endocrine", "Diabetes & Endocrine"),
                Specialty("eye", "Eye"),
                Specialty("gastroenterology", "Gastroenterology"),
                Specialty("nephrology", "Nephrology"),
                Specialty("chest-medicine", "Chest Medicine"),
                Specialty("oncology", "Oncology"),
                Specialty("urology", "Urology"),
                Specialty("rheumatology", "Rheumatology"),
                Specialty("physical-medicine", "Physical Medicine"),
                Specialty("haematology", "Haematology"),
                Specialty("dentistry", "Dentistry")
            ),
            otherKey = "other"
        )
    }
}
