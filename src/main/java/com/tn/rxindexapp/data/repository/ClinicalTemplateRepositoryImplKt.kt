package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup

/**
 * Two templates are "equal" when their user-visible content matches:
 * name, Bangla name, lines and medicines. Trims strings to ignore trivial
 * whitespace differences.
 */
internal fun ClinicalTemplate.matchesContentOf(other: ClinicalTemplate): Boolean =
    name.trim() == other.name.trim() &&
    nameBn.trim() == other.nameBn.trim() &&
    lines == other.lines &&
    medicines == other.medicines

/**
 * Groups match on names, ids and follow-up fields. Text fields are trimmed, but templateIds and
 * followUpWhen must be exactly equal, with no whitespace tolerance.
 */
internal fun TemplateGroup.matchesContentOf(other: TemplateGroup): Boolean =
    name.trim() == other.name.trim() &&
    nameBn.trim() == other.nameBn.trim() &&
    templateIds == other.templateIds &&
    followUpWhen == other.followUpWhen &&
    followUpNote.trim() == other.followUpNote.trim() &&
    followUpNoteBn.trim() == other.followUpNoteBn.trim()
