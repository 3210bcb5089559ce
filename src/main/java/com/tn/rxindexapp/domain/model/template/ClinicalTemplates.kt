@file:JvmName("ClinicalTemplateKt")

package com.tn.rxindexapp.domain.model.template

/**
 * The row-level merge of shipped defaults with stored rows.
 *
 * A stored row with a {@code builtInKey} replaces its shipped default.
 *   - {@code edited} keeps a personalised copy in place of the shipped one.
 *   - A row that is {@code hidden} but not edited yields the shipped default
 *     marked hidden.
 *
 * @return the doctor's own templates first, then the defaults in shipped order.
 */
fun mergeTemplates(
    shipped: List<ClinicalTemplate>,
    stored: List<ClinicalTemplate>,
): List<ClinicalTemplate> {
    // associateBy keeps the last row per key, so with duplicate builtInKey values the later stored
    // row wins.
    val overrides = stored.filter { it.builtInKey != null }.associateBy { it.builtInKey }
    val own = stored.filter { it.builtInKey == null }
    // A stored override whose key matches no shipped default is dropped.
    val defaults = shipped.map { default ->
        val row = overrides[default.builtInKey] ?: return@map default
        if (row.hidden && !row.edited) default.copy(hidden = true) else row
    }
    // Own rows keep their stored order.
    return own + defaults
}
