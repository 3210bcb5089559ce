/*
 * Bundles the callbacks and lookup data that clinical sections use, so they edit lines, vitals,
 * follow-up and templates only through these function values. Line edits are keyed by ClinId,
 * while templates are keyed by TemplateSection, and templatesFor bridges the two. By default,
 * search, the popular list, templates and groups are all empty.
 */
package com.tn.rxindexapp.presentation.screens.builder.clinical

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateSection

/**
 * Injected by the Rx builder; the sections stay dumb.
 */
class ClinActions(
    val addLine: (ClinId, String) -> Unit,
    val addMany: (ClinId, List<String>) -> Unit,
    val removeLine: (ClinId, Int) -> Unit,
    val removeText: (ClinId, String) -> Unit,
    val setLine: (ClinId, Int, String) -> Unit,
    val clear: (ClinId) -> Unit,
    val setVital: (String, String) -> Unit,
    val setFollowUpWhen: (String) -> Unit,
    val setFollowUpDate: (String) -> Unit,
    val setFollowUpNote: (String) -> Unit,
    val applyTemplate: (ClinicalTemplate) -> Unit,
    val applyGroup: (TemplateGroup) -> Unit,
    val reset: () -> Unit,
    val investigationPopular: List<String> = emptyList(),
    val investigationSearch: (String) -> List<String> = { emptyList() },
    val templates: Map<TemplateSection, List<ClinicalTemplate>> = emptyMap(),
    val groups: List<TemplateGroup> = emptyList(),
) {
    fun templatesFor(id: ClinId): List<ClinicalTemplate> {
        // A ClinId whose templateSection() is null gets no templates.
        val section = id.templateSection() ?: return emptyList()
        // A section with no map entry also yields an empty list rather than null.
        return templates[section].orEmpty()
    }
}
