/*
 * Holds a doctor's serializable profile, with a list of chambers and the id of the selected one,
 * which activeChamber resolves; EMPTY and SAMPLE give blank and filled instances.
 */
package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class DoctorProfile(
    val name: String = "",
    val degrees: String = "",
    val designation: String = "",
    val bmdc: String = "",
    val institute: String = "",
    val chambers: List<Chamber> = listOf(Chamber.EMPTY),
    val activeChamberId: String = "default",
) {
    /**
     * Falls back to the first chamber when no id matches, then to Chamber.EMPTY if the list is
     * empty, so it never throws; an id "x" among two chambers yields the first.
     */
    val activeChamber: Chamber
        get() = chambers.firstOrNull { it.id == activeChamberId } ?: chambers.firstOrNull() ?: Chamber.EMPTY

    companion object {
        val EMPTY = DoctorProfile()
        val SAMPLE = DoctorProfile(
            name = "Dr. Jane Roe",
            degrees = "MBBS, FCPS (Medicine)",
            designation = "Consultant",
            bmdc = "A-12345",
            institute = "Bangladesh Medical College and Hospital, Shahbag",
            chambers = listOf(
                Chamber(
                    id = "default",
                    name = "Popular Diagnostic Centre",
                    address = "Shahbag, Dhaka-1000",
                    phone = "01700-000 000",
                    hours = "Sat–Thu · 6:00–9:00 PM",
                    district = "Dhaka",
                )
            ),
            activeChamberId = "default",
        )
    }
}
