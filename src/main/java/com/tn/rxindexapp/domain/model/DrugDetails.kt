package com.tn.rxindexapp.domain.model

/**
 * Full drug details including essential clinical information.
 */
data class DrugDetails(
    val id: String,
    val brandName: String,
    val genericName: String,
    val isRegistered: Boolean,
    val strength: String,
    val form: String,
    val manufacturer: String,
    
    // Essential clinical info
    val indications: String, // Non-empty - what the drug treats
    val dosage: String, // Non-empty - how much and when to take
    val warnings: List<String>, // Key safety warnings
    val pregnancySafety: PregnancySafety?, // May be null
    val disclaimer: String, // Non-empty legal disclaimer
    
    val sideEffects: List<String> = emptyList(), // Side effects
    val doctorAdvice: List<String> = emptyList(), // When to consult a doctor
    val price: String? = null, // Brand price if available
    val packSize: String? = null, // e.g., "Box of 100 tablets"
    val modeOfAction: String? = null, // Mode of action (may not be available)
    val dosageSections: List<MonographSection> = emptyList(), // Dosage sections
    val adviceSections: List<MonographSection> = emptyList(), // Advice sections
    val monographAccess: MonographAccess = MonographAccess.AVAILABLE, // Monograph availability
    val priceWithheld: Boolean = false // Whether the price was withheld
) {
    /**
     * Construction throws IllegalArgumentException at the first blank field in this order, so only
     * that field's message is reported. Whitespace-only strings count as blank.
     */
    init {
        require(id.isNotBlank()) { "Drug ID cannot be blank" }
        require(brandName.isNotBlank()) { "Brand name cannot be blank" }
        require(genericName.isNotBlank()) { "Generic name cannot be blank" }
        require(strength.isNotBlank()) { "Strength cannot be blank" }
        require(form.isNotBlank()) { "Form cannot be blank" }
        require(manufacturer.isNotBlank()) { "Manufacturer cannot be blank" }
        // Only these clinical texts are enforced. Warnings, side effects, advice, sections and the
        // nullable fields are never checked, so empty lists and nulls still build a valid
        // instance.
        require(indications.isNotBlank()) { "Indications cannot be blank" }
        require(dosage.isNotBlank()) { "Dosage cannot be blank" }
        require(disclaimer.isNotBlank()) { "Disclaimer cannot be blank" }
        // Warnings list can be empty
    }
}
