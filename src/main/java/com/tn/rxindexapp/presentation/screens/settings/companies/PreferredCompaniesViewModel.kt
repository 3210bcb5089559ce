package com.tn.rxindexapp.presentation.screens.settings.companies

/** Trailing legal forms and trade descriptors, stripped to shorten a company name. */
private val LegalFormSuffix =
    Regex("""[ ,]+(PLC|Ltd\.?|Limited|Inc\.?|Co\.?)$""", RegexOption.IGNORE_CASE)
/**
 * Runs after LegalFormSuffix, so "Acme Pharma Ltd" becomes "Acme Pharma", then "Acme"; each
 * end-anchored pattern strips one suffix.
 */
private val DescriptorSuffix =
    Regex(
        """ +(Pharmaceuticals?|Pharma|Laboratories|Labs|Industries|Chemicals?)$""",
        RegexOption.IGNORE_CASE,
    )

/**
 * The trimmed, short form of a company name, without a trailing legal form or descriptor.
 */
internal fun String.shortCompanyName(): String {
    val stripped =
        trim()
            .replace(LegalFormSuffix, "")
            .replace(DescriptorSuffix, "")
            .trim()
    // A name that is nothing *but* suffixes shortens to blank — fall back to the trimmed name.
    return stripped.ifBlank { trim() }
}
