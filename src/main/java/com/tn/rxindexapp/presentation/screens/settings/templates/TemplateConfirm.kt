package com.tn.rxindexapp.presentation.screens.settings.templates

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup

/** A pending confirmation for an action on a template or a group. */
sealed interface TemplateConfirm {
    /**
     * Both cases carry the kind, so it can be read without first matching on template or group.
     */
    val kind: TemplateConfirmKind

    data class OfTemplate(
        override val kind: TemplateConfirmKind,
        val template: ClinicalTemplate,
    ) : TemplateConfirm

    data class OfGroup(
        override val kind: TemplateConfirmKind,
        val group: TemplateGroup,
    ) : TemplateConfirm
}
