package com.tn.rxindexapp.domain.model.template

/**
 * A named group of clinical templates shown together.
 *
 * Groups reference templates by id ([templateIds]); [resolve] maps them back onto the
 * template list.
 *
 * Optional [followUpWhen] / [followUpNote] capture the group's follow-up intent.
 *
 * Shipped groups carry a [builtInKey]; user groups (origin [TemplateOrigin.OWN]) are
 * deletable. The stored set is overlaid onto the shipped defaults via [mergeGroups].
 *
 * Bilingual fields (`nameBn`/`followUpNoteBn`) default to "" = fall back to the English source;
 * `followUpWhen`/`followUpNote` default to "" meaning the group has no follow-up intent.
 */
data class TemplateGroup(
    val id: String,
    val name: String,
    val nameBn: String = "",
    val templateIds: List<String> = emptyList(),
    val followUpWhen: String = "",
    val followUpNote: String = "",
    val followUpNoteBn: String = "",
    val origin: TemplateOrigin,
    val builtInKey: String? = null,
    val edited: Boolean = false,
    val hidden: Boolean = false,
    val uses: Int = 0,
) {
    /** User-facing title: the Bengali name when available in `bengali`, else the English `name`. */
    fun title(bengali: Boolean): String = if (bengali && nameBn.isNotBlank()) nameBn else name

    /** User-facing follow-up note: the Bengali note when available in `bengali`, else the English. */
    fun followUpNote(bengali: Boolean): String =
        if (bengali && followUpNoteBn.isNotBlank()) followUpNoteBn else followUpNote

    /** Only user-created groups are deletable. */
    val deletable: Boolean get() = origin == TemplateOrigin.OWN

    /** True when the group has a follow-up timing or note. */
    val hasFollowUp: Boolean get() = followUpWhen.isNotBlank() || followUpNote.isNotBlank()

    /**
     * Resolves this group's member ids against the full (unfiltered) template list, preserving
     * member order and dropping ids that point at missing or hidden templates.
     */
    fun resolve(all: List<ClinicalTemplate>): List<ClinicalTemplate> {
        // On duplicate ids in the full list, associateBy keeps the last template with that id.
        val byId = all.associateBy { it.id }
        // Order follows templateIds, and a repeated id yields that template twice. For example,
        // ids [b, a, x] against templates a and hidden b resolve to [a].
        return templateIds.mapNotNull { byId[it] }.filterNot { it.hidden }
    }

    /**
     * These limits are not checked anywhere in this class.
     */
    companion object {
        /** Maximum number of templates a single group may contain. */
        const val MAX_TEMPLATES = 12

        /** Maximum length of a group name. */
        const val MAX_NAME_LENGTH = 60

        /** Maximum length of a group follow-up note. */
        const val MAX_NOTE_LENGTH = 300
    }
}
