package com.tn.rxindexapp.domain.model.template

/**
 * The groups every doctor starts with — the "viral fever" episode, ready to
 * load. They reference {@link BUILT_IN_TEMPLATES} by id and carry a follow-up.
 */
val BUILT_IN_GROUPS: List<TemplateGroup> = listOf(
    builtInGroup(
        key = "grp.viral-fever",
        name = "Viral fever",
        templateIds = listOf(
            "cc.viral-fever",
            "inv.viral-fever",
            "dx.viral-fever",
            "advice.viral-fever",
        ),
        followUpWhen = "5 days",
        followUpNote = "Come sooner if fever doesn't settle",
    ),
)

/**
 * The key doubles as builtInKey so a stored row can be matched back to this group; follow-up
 * fields stay blank when a group gives none.
 */
private fun builtInGroup(
    key: String,
    name: String,
    templateIds: List<String>,
    followUpWhen: String = "",
    followUpNote: String = "",
) = TemplateGroup(
    id = key,
    name = name,
    templateIds = templateIds,
    followUpWhen = followUpWhen,
    followUpNote = followUpNote,
    origin = TemplateOrigin.DEFAULT,
    builtInKey = key,
)
