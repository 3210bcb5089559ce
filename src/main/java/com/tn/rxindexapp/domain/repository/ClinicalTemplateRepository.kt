package com.tn.rxindexapp.domain.repository

import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import kotlinx.coroutines.flow.Flow

/**
 * Boundary for the doctor's clinical templates and template groups.
 */
interface ClinicalTemplateRepository {
    /** Live list of templates. */
    fun observeAll(): Flow<List<ClinicalTemplate>>

    /** Insert or update a template. */
    suspend fun save(template: ClinicalTemplate): ClinicalTemplate

    /** Hide without deleting; [restore] brings it back. */
    suspend fun hide(template: ClinicalTemplate)
    /**
     * Reverses hide, which keeps the template instead of deleting it.
     */
    suspend fun restore(template: ClinicalTemplate)

    /**
     * Removes the template outright, unlike hide, which restore can undo.
     */
    suspend fun delete(template: ClinicalTemplate)

    /** Drop the doctor's changes to a template, bringing back the original. */
    suspend fun resetToOriginal(template: ClinicalTemplate)

    /** Copy a template into the doctor's own editable set. */
    suspend fun duplicate(template: ClinicalTemplate): ClinicalTemplate

    /** Record that a template was used. */
    suspend fun bumpUses(template: ClinicalTemplate)

    // ── Template groups ───────────────────────────────────────────────────────

    /** Live list of template groups. */
    fun observeGroups(): Flow<List<TemplateGroup>>
    /**
     * Group methods mirror the template methods above; saveGroup inserts or updates and returns a
     * group like save.
     */
    suspend fun saveGroup(group: TemplateGroup): TemplateGroup
    /**
     * Reversible through restoreGroup, as hide is through restore.
     */
    suspend fun hideGroup(group: TemplateGroup)
    suspend fun restoreGroup(group: TemplateGroup)
    suspend fun deleteGroup(group: TemplateGroup)
    suspend fun resetGroupToOriginal(group: TemplateGroup)
    /**
     * Copies a group into the doctor's own editable set, like duplicate.
     */
    suspend fun duplicateGroup(group: TemplateGroup): TemplateGroup
    /**
     * Records one use of the group, like bumpUses.
     */
    suspend fun bumpGroupUses(group: TemplateGroup)

    /** Wipe local templates and groups on sign-out. */
    suspend fun wipeOnSignOut()
}
