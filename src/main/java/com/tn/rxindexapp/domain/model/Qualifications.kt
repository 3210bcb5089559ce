/*
 * Holds fixed lists of medical degree abbreviations and job designations as plain display strings.
 */
package com.tn.rxindexapp.domain.model

val COMMON_DEGREES = listOf("MBBS", "BDS", "FCPS", "MD", "MS", "MRCP", "FRCS", "MPH", "DGO", "DCH", "Diploma")

val COMMON_DESIGNATIONS = listOf(
    "Professor", "Associate Professor", "Assistant Professor",
    "Senior Consultant", "Consultant", "Registrar", "Medical Officer",
)
