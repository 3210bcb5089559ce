package com.tn.rxindexapp.util

const val BD_DIAL_CODE = "+880"

/**
 * Normalises whatever the customer typed ("01700000000", "1700000000", "+8801700000000", with spaces
 * or dashes) into a strict E.164 string ("+8801700000000") for storage — or null when it can't be made
 * E.164.
 *
 * Distinguishable-by-shape strategy (no region/validation dependency needed):
 *  - starts with `+` → trust the international number the customer wrote; just strip non-digits.
 *  - otherwise → keep only the digits and treat them as the local number for [dialCode]; strip the
 *    trunk `0` (so both `01XXXXXXXXX` and a bare `1XXXXXXXXX` map to the same `+<dial><number>`).
 * The result is checked against the E.164 shape so a half-typed number is never persisted.
 */
fun toE164(raw: String, dialCode: String = BD_DIAL_CODE): String? {
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return null

    val candidate = when {
        // The dial code is never added here, so "+1 555 0100" stays a "+1" number.
        trimmed.startsWith("+") -> "+" + trimmed.drop(1).filter { it.isDigit() }
        else -> {
            // Strips every leading zero: "01700000000" becomes "1700000000", the same as a bare
            // entry.
            val number = trimmed.filter { it.isDigit() }.trimStart('0')
            if (number.isBlank()) return null
            val dialDigits = dialCode.removePrefix("+")
            // Already contains the country code without the "+" (e.g. "8801700…") → just add the "+".
            if (number.startsWith(dialDigits)) "+$number" else "$dialCode$number"
        }
    }
    // "+8801700000000" has 13 digits after the plus, within 8 to 15; shorter half-typed input
    // returns null.
    return if (E164.matches(candidate)) candidate else null
}

// + then 8–15 digits, first digit non-zero.
private val E164 = Regex("""^\+[1-9]\d{7,14}$""")
