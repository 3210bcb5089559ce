@file:JvmName("TemplateGroupKt")

package com.tn.rxindexapp.domain.model.template

/**
 * Merges the [shipped] template-group defaults with the groups currently [stored].
 *
 * Merge rules:
 * 1. For each shipped group, look for a stored row with the same `builtInKey` — this is the
 *    user's override of that default. Without one, the shipped default is used.
 * 2. A stored override that is hidden but not edited yields the shipped default flagged
 *    `hidden = true`; any other stored override replaces the shipped default.
 * 3. Every stored group with `builtInKey == null` (user-created) is placed first, as-is,
 *    followed by the merged shipped groups.
 */
fun mergeGroups(shipped: List<TemplateGroup>, stored: List<TemplateGroup>): List<TemplateGroup> {
    // If two stored rows share a builtInKey, the later one wins. Stored overrides whose key
    // matches no shipped group never reach the result.
    val overridesByKey = stored.filter { it.builtInKey != null }.associateBy { it.builtInKey!! }
    val userGroups = stored.filter { it.builtInKey == null }

    val merged = shipped.map { default ->
        val override = overridesByKey[default.builtInKey]
        when {
            override == null -> default
            override.edited || override.hidden -> {
                // Hidden without edits keeps the shipped data but stays hidden; otherwise the
                // stored override wins.
                if (override.hidden && !override.edited) default.copy(hidden = true) else override
            }
            else -> override
        }
    }
    // User-created groups come first, in stored order, followed by the shipped groups in shipped
    // order.
    return (userGroups + merged)
}
