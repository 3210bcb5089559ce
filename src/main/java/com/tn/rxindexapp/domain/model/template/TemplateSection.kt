package com.tn.rxindexapp.domain.model.template

/**
 * The sections a template can prefill. Each carries an English and a Bengali label;
 * [label] picks one.
 */
enum class TemplateSection(
    val short: String,      // chip / compact label, e.g. "Dx"
    val tab: String,        // tab label
    val label: String,      // English name
    val labelBn: String,    // Bengali name
    val hint: String,       // example placeholder
) {
    /**
     * Arguments are positional (short, tab, English label, Bengali label, hint), so new entries
     * must keep this order.
     */
    CC("C/C", "C/C", "Chief complaint", "রোগীর অভিযোগ", "e.g. জ্বর — ৩ দিন"),
    OE("O/E", "O/E", "On examination", "শারীরিক পরীক্ষা", "e.g. Anaemia — absent"),
    INV("Inv", "Inv", "Investigations advised", "পরীক্ষা-নিরীক্ষা", "e.g. CBC with ESR"),
    DX("Dx", "Dx", "Diagnosis", "রোগ নির্ণয়", "e.g. Hypertension — stage 1"),

    /** Medicine list; see [isMedicine]. */
    RX("Rx", "Rx", "Medicines", "ঔষধ", "Search the drug index to add"),

    /**
     * This is the only entry whose tab label differs from its chip label.
     */
    ADVICE("Advice", "Adv", "Advice", "পরামর্শ", "e.g. লবণ কম খাবেন");

    fun label(bengali: Boolean): String = if (bengali) labelBn else label

    val isMedicine: Boolean get() = this == RX
}
