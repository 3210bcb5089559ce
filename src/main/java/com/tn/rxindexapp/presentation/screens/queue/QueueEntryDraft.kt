package com.tn.rxindexapp.presentation.screens.queue

/**
 * Age is kept as text so an empty field stays distinguishable from zero. toDraft writes "" for age
 * 0.
 */
data class QueueEntryDraft(
    val name: String = "",
    val phone: String = "",
    val age: String = "",
    val ageUnit: String = AGE_UNIT_YEARS,
    val sex: String = "",
    val visitType: String = VISIT_TYPE_NEW,
    val urgent: Boolean = false,
    val notes: String = "",
) {
    /** Name is the only required field; everything else is optional. */
    val isValid: Boolean get() = name.isNotBlank()
}
