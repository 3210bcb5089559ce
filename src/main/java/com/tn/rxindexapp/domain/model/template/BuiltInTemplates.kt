/*
 * Builds the four shipped "Viral fever" templates, one each for CC, INV, DX and ADVICE, each
 * holding only text lines. Each entry goes through builtIn, so its id equals its builtInKey.
 * mergeTemplates matches stored rows on that key, and BUILT_IN_GROUPS lists templates by these
 * same ids.
 */
package com.tn.rxindexapp.domain.model.template

/**
 * The defaults every doctor starts with. {@link builtInKey} marks each row as
 * seeded, using the template's own id. {@code nameBn} is left empty.
 */
val BUILT_IN_TEMPLATES: List<ClinicalTemplate> = listOf(
    builtIn(
        key = "cc.viral-fever",
        section = TemplateSection.CC,
        name = "Viral fever",
        lines = listOf("High fever less than 7 days", "Sore throat and rhinorrhoea"),
    ),
    builtIn(
        key = "inv.viral-fever",
        section = TemplateSection.INV,
        name = "Viral fever",
        lines = listOf("CBC"),
    ),
    builtIn(
        key = "dx.viral-fever",
        section = TemplateSection.DX,
        name = "Viral fever",
        lines = listOf("Viral fever with URTI"),
    ),
    builtIn(
        key = "advice.viral-fever",
        section = TemplateSection.ADVICE,
        name = "Viral fever",
        lines = listOf(
            "Drink plenty of fluids",
            "Take complete rest",
            "Gargle with warm salt water",
            "Come back if the fever does not settle in 3 days",
        ),
    ),
)

/**
 * Keeps medicines empty, which fits these text-only sections, and marks origin DEFAULT, so
 * deletable is false.
 */
private fun builtIn(
    key: String,
    section: TemplateSection,
    name: String,
    lines: List<String>,
) = ClinicalTemplate(
    id = key,
    section = section,
    name = name,
    lines = lines,
    origin = TemplateOrigin.DEFAULT,
    builtInKey = key,
)
