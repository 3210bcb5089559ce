/*
 * Models when a medicine is taken, as one of three fixed serializable timings or a free-text
 * custom one; each variant's toString gives its display label.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
sealed class MedicineTiming {
    @Serializable
    data object AfterMeal : MedicineTiming() {
        override fun toString(): String = "After Meal"
    }

    @Serializable
    data object BeforeMeal : MedicineTiming() {
        override fun toString(): String = "Before Meal"
    }

    @Serializable
    data object AtNight : MedicineTiming() {
        override fun toString(): String = "At Night"
    }

    @Serializable
    data class Custom(val description: String) : MedicineTiming() {
        /**
         * A custom timing displays its description unchanged.
         */
        override fun toString(): String = description
    }
}
