package com.tn.rxindexapp.domain.model.template

/**
 * A reusable clinical block, stored depending on {@link section}: text sections
 * keep plain {@link lines}; Rx keeps concrete {@link medicines}.
 *
 * {@code id} is the string key, which covers the seeded ids as well as minted ones.
 *
 * @property builtInKey The seeded anchor for a shipped default ("cc.viral-fever").
 *   Null on an {@link TemplateOrigin.OWN} row.
 * @property edited True once a doctor has changed this default away from its
 *   shipped form.
 * @property hidden True when a doctor took a shipped default out of their working set.
 * @property uses Insertion count.
 */
data class ClinicalTemplate(
    val id: String,
    val section: TemplateSection,
    val name: String,
    /** Bengali form of {@link name}, when one is given. Blank otherwise. */
    val nameBn: String = "",
    val lines: List<String>,
    val medicines: List<TemplateMedicine> = emptyList(),
    val origin: TemplateOrigin,
    val builtInKey: String? = null,
    val edited: Boolean = false,
    val hidden: Boolean = false,
    val uses: Int = 0,
) {
    /**
     * The name to draw with: the Bengali form when asked for and present,
     * otherwise the English name.
     */
    fun title(bengali: Boolean): String = if (bengali && nameBn.isNotBlank()) nameBn else name

    /** Whether this can be deleted outright (only own templates). */
    val deletable: Boolean get() = origin == TemplateOrigin.OWN

    /** Item count — lines for text sections, drugs for Rx. */
    val size: Int get() = if (section == TemplateSection.RX) medicines.size else lines.size

    /**
     * Rx counts only drugs, so an Rx template with lines but no medicines is still empty.
     */
    val isEmpty: Boolean get() = size == 0

    /**
     * The list shown beneath the name. Rx renders "name — dose line" per drug;
     * text sections show their lines.
     */
    fun preview(bengali: Boolean = false): List<String> =
        if (section == TemplateSection.RX) {
            // Each drug's dose line follows the requested language.
            medicines.map { m ->
                val dose = m.doseLine(bengali)
                // A blank dose drops the dash, leaving just the drug name.
                if (dose.isBlank()) m.displayName else "${m.displayName} — $dose"
            }
        } else {
            // Text lines come back as stored whatever the language flag; only Rx output depends on
            // it.
            lines
        }

    /**
     * Nothing in this class checks these limits on construction or copy.
     */
    companion object {
        /** Size limits for a template. */
        const val MAX_LINES = 30
        const val MAX_NAME_LENGTH = 60
        const val MAX_LINE_LENGTH = 300
        const val MAX_MEDICINES = 12
    }
}
