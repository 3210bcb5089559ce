/*
 * Renders a Prescription as plain text, optionally headed by the doctor's profile and active
 * chamber. One invoke call appends to a single StringBuilder in fixed order: doctor header,
 * patient details, clinical sections, the numbered medicine list, advice, follow-up, then a footer
 * with the creation time. Blank or absent fields are dropped rather than printed empty, and the
 * local clinSection helper omits sections with no lines. The bengali flag reaches only the
 * medicine instruction text; every label stays in English.
 */
package com.tn.rxindexapp.domain.usecase

import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.presentation.screens.builder.clinical.formatIsoDate

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FormatPrescriptionUseCase {
    operator fun invoke(prescription: Prescription, doctor: DoctorProfile? = null, bengali: Boolean = false): String {
        val sb = StringBuilder()
        if (doctor != null) {
            val ch = doctor.activeChamber
            // Blank entries are filtered out, so a missing BMDC number or phone leaves no empty
            // label line; a blank line follows the header only when a doctor is given.
            val header = listOf(
                doctor.name, doctor.degrees, doctor.designation, doctor.institute,
                doctor.bmdc.takeIf { it.isNotBlank() }?.let { "BMDC Reg. No: $it" } ?: "",
                ch.name, ch.address,
                ch.phone.takeIf { it.isNotBlank() }?.let { "Phone: $it" } ?: "",
                ch.hours
            ).filter { it.isNotBlank() }
            header.forEach { sb.append(it).append('\n') }
            sb.append('\n')
        }
        sb.appendLine("═══════════════════════════")
        sb.appendLine("PRESCRIPTION")
        sb.appendLine("═══════════════════════════")
        sb.appendLine()
        sb.appendLine("PATIENT INFORMATION")
        sb.appendLine("Name: ${prescription.patient.fullName}")
        prescription.patient.age?.let { age ->
            sb.appendLine("Age: $age ${prescription.patient.ageUnit.long(age)}")
        }
        prescription.patient.weightKg?.takeIf { it.isNotBlank() }?.let {
            sb.appendLine("Weight: $it kg")
        }
        sb.appendLine("Gender: ${formatGender(prescription.patient.gender)}")
        prescription.patient.allergies?.takeIf { it.isNotBlank() }?.let {
            sb.appendLine("⚠ Allergies: $it")
        }
        sb.appendLine()

        // Skips empty lists entirely, numbers items only when there are several, for example
        // ["a","b"] gives "1. a" and "2. b", while ["a"] gives "• a".
        fun clinSection(label: String, lines: List<String>) {
            if (lines.isEmpty()) return
            sb.appendLine(label)
            sb.appendLine("───────────────────────────")
            lines.forEachIndexed { i, s ->
                sb.appendLine(if (lines.size > 1) "${i + 1}. $s" else "• $s")
            }
            sb.appendLine()
        }

        val clinical = prescription.clinical
        clinSection("CHIEF COMPLAINT (C/C)", clinical.cc)
        val v = clinical.vitals
        // With bp "120/80" and pulse "72" only, this yields "BP 120/80 mmHg  ·  Pulse 72/min";
        // with no vitals it is an empty string.
        val vitalsLine = listOfNotNull(
            v.bp.takeIf { it.isNotBlank() }?.let { "BP $it mmHg" },
            v.pulse.takeIf { it.isNotBlank() }?.let { "Pulse $it/min" },
            v.temp.takeIf { it.isNotBlank() }?.let { "Temp $it°F" },
            v.spo2.takeIf { it.isNotBlank() }?.let { "SpO2 $it%" }
        ).joinToString("  ·  ")
        // The vitals line is put first, so vitals plus one examination finding makes two lines and
        // switches the section to numbered form.
        clinSection(
            "ON EXAMINATION (O/E)",
            listOfNotNull(vitalsLine.takeIf { it.isNotBlank() }) + clinical.oe
        )
        clinSection("INVESTIGATIONS", clinical.inv)
        clinSection("DIAGNOSIS (Dx)", clinical.dx)

        if (prescription.medicines.isNotEmpty()) {
            sb.appendLine("PRESCRIBED MEDICINES (${prescription.medicines.size})")
            sb.appendLine("───────────────────────────")
            prescription.medicines.forEachIndexed { index, medicine ->
                sb.appendLine("${index + 1}. ${medicine.titleLine()}")
                medicine.form?.takeIf { it.isNotBlank() }?.let { sb.appendLine("   Type: $it") }
                medicine.genericName?.takeIf { it.isNotBlank() }?.let { sb.appendLine("   Generic: $it") }
                // This is the only place the bengali flag is used.
                medicine.regimen?.instructionLine(bengali)?.takeIf { it.isNotBlank() }?.let { sb.appendLine("   Instructions: $it") }
                medicine.notes?.takeIf { it.isNotBlank() }?.let { sb.appendLine("   Note: $it") }
                sb.appendLine()
            }
        }

        clinSection("ADVICE", clinical.advice)
        val fu = clinical.followUp
        if (!fu.isEmpty) {
            // An explicit date takes precedence over the relative "when" key
            val head = when {
                // A date that formats to blank gives an empty head, and whenKey is then not
                // consulted.
                fu.date.isNotBlank() -> formatIsoDate(fu.date).takeIf { it.isNotBlank() }?.let { "On $it" } ?: ""
                fu.whenKey.isBlank() -> ""
                fu.whenKey.equals("SOS", ignoreCase = true) -> "Come if needed (SOS)"
                else -> "After ${fu.whenKey}"
            }
            // For example head "After 7 days" with note "fasting" gives "After 7 days — fasting";
            // if both are blank the section is skipped.
            val line = listOf(head, fu.note).filter { it.isNotBlank() }.joinToString(" — ")
            clinSection("FOLLOW-UP", listOfNotNull(line.takeIf { it.isNotBlank() }))
        }

        sb.appendLine("═══════════════════════════")
        sb.appendLine("Generated by rxIndex")
        sb.appendLine("Date: ${formatDate(prescription.createdAt)}")
        return sb.toString()
    }

    /**
     * Name and a non-blank strength joined by a space, for example "Napa 500mg".
     */
    private fun PrescriptionItem.titleLine(): String =
        listOfNotNull(name, strength?.takeIf { it.isNotBlank() })
            .joinToString(" ")

    private fun formatGender(gender: Gender) = when (gender) {
        Gender.MALE -> "Male"
        Gender.FEMALE -> "Female"
        Gender.OTHER -> "Other"
        Gender.NOT_SPECIFIED -> "Not Specified"
    }

    /**
     * Uses the device's default locale and a 12-hour clock with AM/PM marker; a new formatter is
     * built on each call.
     */
    private fun formatDate(timestamp: Long): String {
        val date = Date(timestamp)
        val format = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        return format.format(date)
    }
}
