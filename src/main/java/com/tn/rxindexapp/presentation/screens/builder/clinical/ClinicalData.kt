/*
 * Holds the fixed section, quick-pick, follow-up and vitals vocabularies for the clinical part of
 * a prescription builder, with the helpers that read and update a Clinical value through them.
 * Text sections are reached by ClinId through linesOf and withLinesOf, while Rx and F/U are judged
 * from a caller-supplied medicine count and the FollowUp. Follow-up dates come either from an
 * exact ISO date or from an FU_WHEN entry added to today, and separate helpers move ISO dates to
 * and from UTC-midnight epoch millis. Vitals are read and written by string key, formatted in
 * VITAL_FIELDS order and flagged against fixed thresholds.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.domain.model.FollowUp
import com.tn.rxindexapp.domain.model.Vitals
import com.tn.rxindexapp.domain.model.template.TemplateSection
import java.util.Calendar
import java.util.TimeZone

// --- fixed vocabularies ------------------------------------------------------

val CLIN_ORDER: List<ClinId> = ClinId.entries

/**
 * Sections whose content is a list of text lines; RX and FU are left out because linesOf reads
 * them as empty and withLinesOf ignores them.
 */
val CLIN_TEXT_IDS = listOf(ClinId.CC, ClinId.OE, ClinId.INV, ClinId.DX, ClinId.ADVICE)

/**
 * Display metadata per section, looked up by id in clinSection; RX and F/U are built without the
 * two hint strings.
 */
val CLIN_SECTIONS = listOf(
    ClinSection(ClinId.CC, "C/C", "Chief complaint", "রোগীর অভিযোগ",
        "e.g. Fever for 3 days", "যেমন: ৩ দিনের জ্বর"),
    ClinSection(ClinId.OE, "O/E", "On examination", "শারীরিক পরীক্ষা",
        "e.g. Throat congested", "যেমন: গলা লালচে"),
    ClinSection(ClinId.INV, "Inv", "Investigations advised", "পরীক্ষা-নিরীক্ষা",
        "e.g. CBC with ESR", "যেমন: CBC with ESR"),
    ClinSection(ClinId.DX, "Dx", "Diagnosis", "রোগ নির্ণয়",
        "Provisional or confirmed", "প্রাথমিক / নিশ্চিত"),
    ClinSection(ClinId.RX, "Rx", "Medicines", "ঔষধ"),
    ClinSection(ClinId.ADVICE, "Adv", "Advice", "পরামর্শ",
        "e.g. Plenty of fluids", "যেমন: প্রচুর পানি খাবেন"),
    ClinSection(ClinId.FU, "F/U", "Follow-up", "পরবর্তী সাক্ষাৎ"),
)

/**
 * Quick-pick suggestions keyed by section; RX and FU have no key, so a lookup for them gives null,
 * and the OE, INV and DX entries carry only English text.
 */
val CLIN_QUICK: Map<ClinId, List<QuickItem>> = mapOf(
    ClinId.CC to listOf(
        QuickItem("Fever", "জ্বর"), QuickItem("Cough", "কাশি"),
        QuickItem("Sore throat", "গলা ব্যথা"), QuickItem("Headache", "মাথা ব্যথা"),
        QuickItem("Abdominal pain", "পেট ব্যথা"), QuickItem("Loose motion", "পাতলা পায়খানা"),
        QuickItem("Vomiting", "বমি"), QuickItem("Body ache", "শরীর ব্যথা"),
        QuickItem("Weakness", "দুর্বলতা"), QuickItem("Burning micturition", "প্রস্রাবে জ্বালাপোড়া"),
        QuickItem("Shortness of breath", "শ্বাসকষ্ট"), QuickItem("Itching", "চুলকানি"),
        QuickItem("Chest pain", "বুকে ব্যথা"), QuickItem("Dizziness", "মাথা ঘোরা"),
    ),
    ClinId.OE to listOf(
        QuickItem("Anaemia — absent"), QuickItem("Jaundice — absent"),
        QuickItem("Oedema — absent"), QuickItem("Throat congested"),
        QuickItem("Tonsils enlarged"), QuickItem("Chest — clear"),
        QuickItem("Abdomen soft, non-tender"), QuickItem("Tender epigastrium"),
        QuickItem("Cervical lymph node enlarged"), QuickItem("Dehydration — mild"),
    ),
    ClinId.INV to listOf(
        QuickItem("CBC with ESR"), QuickItem("RBS"), QuickItem("FBS & 2h ABF"), QuickItem("HbA1c"),
        QuickItem("S. Creatinine"), QuickItem("Urine R/M/E"), QuickItem("Chest X-ray P/A"),
        QuickItem("ECG"), QuickItem("Dengue NS1 Ag"), QuickItem("Widal test"),
        QuickItem("S. Electrolytes"), QuickItem("USG of whole abdomen"),
        QuickItem("Lipid profile"), QuickItem("SGPT"),
    ),
    ClinId.DX to listOf(
        QuickItem("Acute viral pharyngitis"), QuickItem("Viral fever"),
        QuickItem("URTI"), QuickItem("Acid peptic disease"), QuickItem("Allergic rhinitis"),
        QuickItem("Hypertension — stage 1"), QuickItem("Type 2 diabetes mellitus"),
        QuickItem("Migraine"), QuickItem("UTI"), QuickItem("Bronchial asthma"),
        QuickItem("Enteric fever"), QuickItem("Dengue fever"),
    ),
    ClinId.ADVICE to listOf(
        QuickItem("Plenty of fluids", "প্রচুর পানি ও তরল খাবেন"),
        QuickItem("Complete bed rest", "সম্পূর্ণ বিশ্রাম নিবেন"),
        QuickItem("Avoid dust & cold", "ঠান্ডা ও ধুলাবালি এড়িয়ে চলবেন"),
        QuickItem("Avoid oily & spicy food", "তেল-মসলা যুক্ত খাবার এড়িয়ে চলবেন"),
        QuickItem("No smoking", "ধূমপান পরিহার করবেন"),
        QuickItem("Walk 30 minutes daily", "প্রতিদিন ৩০ মিনিট হাঁটবেন"),
        QuickItem("Warm salt-water gargle", "গরম লবণ-পানি দিয়ে গার্গল করবেন"),
        QuickItem("Suppository if temp > 102°F", "জ্বর ১০২°F এর বেশি হলে সাপোজিটরি"),
    ),
)

/**
 * Relative follow-up choices matched by their English label as the whenKey; the number is the days
 * fuDate adds to today, so "1 month" means 30 days and "3 months" 90. SOS has null days, which
 * fuDate turns into an empty string and fuText into its come-if-needed wording.
 */
val FU_WHEN = listOf(
    FuWhen("3 days", "৩ দিন পর", 3), FuWhen("5 days", "৫ দিন পর", 5),
    FuWhen("7 days", "৭ দিন পর", 7), FuWhen("15 days", "১৫ দিন পর", 15),
    FuWhen("1 month", "১ মাস পর", 30), FuWhen("3 months", "৩ মাস পর", 90),
    FuWhen("SOS", "প্রয়োজনে", null),
)

/**
 * Indexed from 0 to match Calendar.MONTH, and shared by fuDate and formatIsoDate.
 */
private val MONTHS = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/**
 * Fields are shown and formatted in this order; each key must be one that Vitals.value and
 * Vitals.set handle, or the field reads as empty and writes are dropped.
 */
val VITAL_FIELDS = listOf(
    VitalField("bp", "BP", "mmHg", "120/80"),
    VitalField("pulse", "Pulse", "/min", "80"),
    VitalField("temp", "Temp", "°F", "98.4"),
    VitalField("spo2", "SpO₂", "%", "98"),
)

/**
 * Throws NoSuchElementException if no entry of CLIN_SECTIONS has this id.
 */
fun clinSection(id: ClinId): ClinSection = CLIN_SECTIONS.first { it.id == id }

// --- per-section accessors ---------------------------------------------------

fun Clinical.linesOf(id: ClinId): List<String> = when (id) {
    ClinId.CC -> cc
    ClinId.OE -> oe
    ClinId.INV -> inv
    ClinId.DX -> dx
    ClinId.ADVICE -> advice
    // RX and FU are not stored as text lines, so they read as an empty list.
    ClinId.RX, ClinId.FU -> emptyList()
}

fun Clinical.withLinesOf(id: ClinId, lines: List<String>): Clinical = when (id) {
    ClinId.CC -> copy(cc = lines)
    ClinId.OE -> copy(oe = lines)
    ClinId.INV -> copy(inv = lines)
    ClinId.DX -> copy(dx = lines)
    ClinId.ADVICE -> copy(advice = lines)
    // Setting lines for RX or FU returns the same Clinical unchanged.
    ClinId.RX, ClinId.FU -> this
}

fun Clinical.isFilled(id: ClinId, medicineCount: Int): Boolean = when (id) {
    // O/E counts as filled from either findings or any recorded vitals, the same rule count uses.
    ClinId.OE -> oe.isNotEmpty() || !vitals.isEmpty()
    // Medicines are not held in Clinical, so the caller passes their count.
    ClinId.RX -> medicineCount > 0
    ClinId.FU -> !followUp.isEmpty
    else -> linesOf(id).isNotEmpty()
}

/** Item count per section ("O/E" = findings + 1 if vitals taken). */
fun Clinical.count(id: ClinId, medicineCount: Int): Int = when (id) {
    ClinId.OE -> oe.size + if (!vitals.isEmpty()) 1 else 0
    ClinId.RX -> medicineCount
    // A non-empty follow-up counts as a single item.
    ClinId.FU -> if (!followUp.isEmpty) 1 else 0
    else -> linesOf(id).size
}

/**
 * Counts how many ClinId entries isFilled accepts; e.g. CC and DX lines plus one medicine give 3.
 */
fun Clinical.filledCount(medicineCount: Int): Int =
    CLIN_ORDER.count { isFilled(it, medicineCount) }

// --- template section mapping ------------------------------------------------

fun ClinId.templateSection(): TemplateSection? = when (this) {
    ClinId.CC -> TemplateSection.CC
    ClinId.OE -> TemplateSection.OE
    ClinId.INV -> TemplateSection.INV
    ClinId.DX -> TemplateSection.DX
    ClinId.ADVICE -> TemplateSection.ADVICE
    ClinId.RX -> TemplateSection.RX
    // F/U has no template section, and TemplateSection.clinId below likewise never yields FU.
    ClinId.FU -> null
}

/**
 * Inverse of templateSection for every section other than FU.
 */
fun TemplateSection.clinId(): ClinId = when (this) {
    TemplateSection.CC -> ClinId.CC
    TemplateSection.OE -> ClinId.OE
    TemplateSection.INV -> ClinId.INV
    TemplateSection.DX -> ClinId.DX
    TemplateSection.RX -> ClinId.RX
    TemplateSection.ADVICE -> ClinId.ADVICE
}

/** Clears all sections but keeps the vitals. */
fun Clinical.resetKeepingVitals() = Clinical(vitals = vitals, vitalsFrom = vitalsFrom)

// --- follow-up formatting ----------------------------------------------------

/** "3 Jul 2026"-style absolute date for a relative follow-up (empty for SOS/none). */
fun fuDate(whenKey: String): String {
    // A whenKey that matches no English label gives an empty string.
    val f = FU_WHEN.firstOrNull { it.en == whenKey } ?: return ""
    val d = f.days ?: return ""
    // Adds the days to the device's current local date, with Calendar rolling over month and year;
    // e.g. "7 days" from the 28th of a 30-day month lands on the 5th of the next month.
    val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, d) }
    // The day is not zero-padded, and the month name comes from MONTHS by Calendar's 0-based
    // index.
    return "${cal.get(Calendar.DAY_OF_MONTH)} ${MONTHS[cal.get(Calendar.MONTH)]} ${cal.get(Calendar.YEAR)}"
}

/** ISO `yyyy-MM-dd` → `9 Jul 2026` (empty when malformed). */
fun formatIsoDate(iso: String): String {
    // Any part that is missing, not an integer or out of range gives an empty string; e.g. month
    // "07" and "7" both parse to 7 and map to Jul, and day "09" prints as 9.
    val p = iso.split("-")
    if (p.size != 3) return ""
    val y = p[0].toIntOrNull() ?: return ""
    val m = p[1].toIntOrNull()?.takeIf { it in 1..12 } ?: return ""
    val d = p[2].toIntOrNull()?.takeIf { it in 1..31 } ?: return ""
    return "$d ${MONTHS[m - 1]} $y"
}

/** Return-date display: exact ISO date when set, else the whenKey fallback. */
fun fuReturnDate(fu: FollowUp): String =
    if (fu.date.isNotBlank()) formatIsoDate(fu.date) else fuDate(fu.whenKey)

/** "After 7 days · 6 Jul 2026 — note" / "On 9 Jul 2026 — note" / Bengali/SOS forms. */
fun fuText(fu: FollowUp, bengali: Boolean): String {
    // Nothing is shown for an empty FollowUp, not even its note.
    if (fu.isEmpty) return ""
    // An exact date wins over whenKey; a malformed date gives an empty head, leaving only the
    // note.
    val head = if (fu.date.isNotBlank()) {
        formatIsoDate(fu.date).takeIf { it.isNotBlank() }?.let { d ->
            if (bengali) "$d তারিখে" else "On $d"
        } ?: ""
    } else {
        val f = FU_WHEN.firstOrNull { it.en == fu.whenKey }
        // An unknown whenKey gives an empty head, so only the note, if any, is shown.
        if (f == null) {
            ""
        } else if (f.days == null) {
            // SOS has no date part, so no " · " and date are appended.
            if (bengali) f.bn else "Come if needed (SOS)"
        } else {
            "${if (bengali) f.bn else "After ${f.en}"} · ${fuDate(fu.whenKey)}"
        }
    }
    // Blank parts are dropped so the dash appears only between a head and a note; e.g. whenKey "7
    // days" with note "fasting" gives "After 7 days · <date> — fasting".
    return listOf(head, fu.note).filter { it.isNotBlank() }.joinToString(" — ")
}

// --- ISO dates <-> UTC-midnight millis ----------------------------------------

/** `yyyy-MM-dd` → epoch millis at UTC midnight (null when malformed). */
fun utcMillisFromIso(iso: String): Long? {
    // Same parsing and range checks as formatIsoDate, but malformed input gives null instead of an
    // empty string.
    val p = iso.split("-")
    if (p.size != 3) return null
    val y = p[0].toIntOrNull() ?: return null
    val m = p[1].toIntOrNull()?.takeIf { it in 1..12 } ?: return null
    val d = p[2].toIntOrNull()?.takeIf { it in 1..31 } ?: return null
    return utcMidnight(y, m, d)
}

fun isoFromUtcMillis(millis: Long): String {
    // Reads the fields in UTC, so for a valid date the millis from utcMillisFromIso map back to
    // the same ISO string whatever the device time zone.
    val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = millis }
    val m = cal.get(Calendar.MONTH) + 1
    val d = cal.get(Calendar.DAY_OF_MONTH)
    // Month and day go through pad2, so month 3 day 5 becomes "-03-05".
    return "${cal.get(Calendar.YEAR)}-${m.pad2()}-${d.pad2()}"
}

fun todayUtcMillis(): Long {
    // Takes today's year, month and day in the device's local zone and expresses that calendar day
    // as UTC midnight, so the local date is kept even when UTC is already on another day.
    val now = Calendar.getInstance()
    return utcMidnight(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
}

fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

private fun utcMidnight(y: Int, m: Int, d: Int): Long =
    Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // clear() zeroes the time fields before set, so the result is exactly midnight UTC;
        // Calendar's month is 0-based, hence m - 1.
        clear(); set(y, m - 1, d)
    }.timeInMillis

/**
 * Pads values below 10 to two digits; the callers pass only month and day numbers.
 */
private fun Int.pad2() = if (this < 10) "0$this" else toString()

// --- vitals ------------------------------------------------------------------

fun Vitals.value(key: String): String = when (key) {
    "bp" -> bp
    "pulse" -> pulse
    "temp" -> temp
    "spo2" -> spo2
    else -> ""
}

/**
 * An unknown key returns the same Vitals unchanged, just as Vitals.value reads it as an empty
 * string.
 */
fun Vitals.set(key: String, v: String): Vitals = when (key) {
    "bp" -> copy(bp = v)
    "pulse" -> copy(pulse = v)
    "temp" -> copy(temp = v)
    "spo2" -> copy(spo2 = v)
    else -> this
}

/** `BP 120/80   ·   Pulse 80/min   ·   Temp 98.4°F` — only filled fields. */
fun vitalsText(v: Vitals): String = VITAL_FIELDS
    .filter { v.value(it.key).isNotBlank() }
    .joinToString("   ·   ") {
        "${it.label} ${v.value(it.key)}${if (it.unit == "/min" || it.unit == "%") "" else " "}${it.unit}"
    }

/** Flags abnormal vital readings (null when normal or unparseable). */
fun vitalFlag(key: String, raw: String): VitalFlag? {
    // Blank input is never flagged.
    if (raw.isBlank()) return null
    return when (key) {
        "bp" -> {
            // Only the number before the slash is checked, or the whole text when there is no
            // slash; e.g. "150/90" gives 150 and HIGH, and "85" alone gives LOW.
            val sys = raw.substringBefore('/').trim().toIntOrNull() ?: return null
            when {
                sys >= 140 -> VitalFlag.HIGH
                sys < 90 -> VitalFlag.LOW
                else -> null
            }
        }
        "temp" -> {
            // Read as Fahrenheit; 99.6 and above is HIGH, and temperature has no LOW flag.
            val t = raw.toFloatOrNull() ?: return null
            if (t >= 99.6f) VitalFlag.HIGH else null
        }
        "pulse" -> {
            // Parsed as a float so "72.0" still checks; 100 and above is HIGH, below 60 is LOW.
            val p = raw.toFloatOrNull() ?: return null
            when {
                p >= 100f -> VitalFlag.HIGH
                p < 60f -> VitalFlag.LOW
                else -> null
            }
        }
        "spo2" -> {
            // Only a reading below 95 is flagged, and only as LOW.
            val s = raw.toFloatOrNull() ?: return null
            if (s < 95f) VitalFlag.LOW else null
        }
        else -> null
    }
}

// --- legacy migration ---------------------------------------------------------

/**
 * Builds a [Clinical] from free-text notes: the first `Dx: …` line goes into
 * `dx`, the remaining non-blank lines into `advice`.
 */
fun clinicalFromLegacyNotes(notes: String): Clinical {
    // Blank notes give a default Clinical.
    if (notes.isBlank()) return Clinical()
    // Only the first line starting exactly with "Dx:" is used; a line with leading spaces before
    // the prefix does not match.
    val dxLine = notes.lineSequence().firstOrNull { it.startsWith("Dx:") }
    // A Dx line with nothing after the prefix gives null, so dx stays an empty list.
    val dx = dxLine?.removePrefix("Dx:")?.trim()?.takeIf { it.isNotBlank() }
    // Every line starting with "Dx:", not just the first, is kept out of advice; e.g. "Dx: Flu",
    // "Rest", "", "Dx: Cold" gives dx [Flu] and advice [Rest].
    val advice = notes.lineSequence()
        .filterNot { it.startsWith("Dx:") }
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toList()
    return Clinical(dx = listOfNotNull(dx), advice = advice)
}
