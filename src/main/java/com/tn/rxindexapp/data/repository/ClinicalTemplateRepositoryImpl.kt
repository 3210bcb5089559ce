package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.ClinicalTemplateDao
import com.tn.rxindexapp.data.local.database.dao.TemplateGroupDao
import com.tn.rxindexapp.data.local.database.entity.toDomain
import com.tn.rxindexapp.data.local.database.entity.toEntity
import com.tn.rxindexapp.domain.model.template.BUILT_IN_GROUPS
import com.tn.rxindexapp.domain.model.template.BUILT_IN_TEMPLATES
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateOrigin
import com.tn.rxindexapp.domain.model.template.mergeGroups
import com.tn.rxindexapp.domain.model.template.mergeTemplates
import com.tn.rxindexapp.domain.repository.ClinicalTemplateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * Local-first [ClinicalTemplateRepository]. The library the user sees is the
 * domain-level [mergeTemplates] of the shipped [BUILT_IN_TEMPLATES] (the code
 * catalogue) with the locally stored delta rows, so no seeding is needed.
 *
 * Every write stamps [now]. A shipped template row is keyed by its
 * [ClinicalTemplate.builtInKey]; whether a delta row is kept depends on whether
 * it still matches the corresponding [BUILT_IN_TEMPLATES] entry (see [matchesContentOf]).
 */
class ClinicalTemplateRepositoryImpl(
    private val dao: ClinicalTemplateDao,
    private val groupDao: TemplateGroupDao,
    private val now: () -> Long = { System.currentTimeMillis() },
) : ClinicalTemplateRepository {

    override fun observeAll(): Flow<List<ClinicalTemplate>> =
        dao.observeAll().map { entities ->
            mergeTemplates(BUILT_IN_TEMPLATES, entities.mapNotNull { it.toDomain() })
        }

    override suspend fun save(template: ClinicalTemplate): ClinicalTemplate {
        val key = template.builtInKey
        if (key == null) {
            val stored = template.copy(
                id = template.id.ifBlank { UUID.randomUUID().toString() },
                origin = TemplateOrigin.OWN, edited = false, hidden = false,
            )
            dao.upsert(stored.toEntity(now()))
            return stored
        }
        // A key no longer in BUILT_IN_TEMPLATES has no baseline to compare against, so the
        // template is kept as an edited delta row.
        val shipped = BUILT_IN_TEMPLATES.firstOrNull { it.builtInKey == key }
        // An edit that matches the shipped content removes the delta row rather than storing a
        // copy, which also drops its stored uses count and hidden flag.
        return if (shipped != null && shipped.matchesContentOf(template)) {
            dao.deleteByBuiltInKey(key)  // back to pristine -> remove the delta row
            shipped
        } else {
            val stored = template.copy(
                id = key, origin = TemplateOrigin.DEFAULT,
                builtInKey = key, edited = true, hidden = false,
            )
            dao.upsert(stored.toEntity(now()))
            stored
        }
    }

    /** Hide keeps the row (so uses retained) with `hidden = 1`. */
    override suspend fun hide(template: ClinicalTemplate) {
        val key = template.builtInKey
        if (key == null) {
            // A blank id has no stored row to flag, so nothing is written.
            if (template.id.isBlank()) return
            dao.upsert(template.copy(hidden = true).toEntity(now()))
        } else {
            dao.upsert(template.copy(id = key, hidden = true).toEntity(now()))
        }
    }

    override suspend fun restore(template: ClinicalTemplate) {
        val key = template.builtInKey
        if (key == null) {
            if (template.id.isBlank()) return
            dao.upsert(template.copy(hidden = false).toEntity(now()))
        } else if (template.edited) {
            dao.upsert(template.copy(id = key, hidden = false).toEntity(now()))
        } else {
            dao.deleteByBuiltInKey(key)     // unhiding pristine shipped -> back to baseline
        }
    }

    /** Hard-delete an owned template; shipped templates are only hidden. */
    override suspend fun delete(template: ClinicalTemplate) {
        // Only owned templates are removed; shipped ones are hidden instead, and a call for them
        // does nothing.
        if (template.origin != TemplateOrigin.OWN) return
        dao.deleteById(template.id)
    }

    /** Drop the delta row -> the shipped template reappears in baseline form. */
    override suspend fun resetToOriginal(template: ClinicalTemplate) {
        val key = template.builtInKey ?: return
        dao.deleteByBuiltInKey(key)
    }

    /** The copy is a brand-new owned row with a fresh id and no shipped key. */
    override suspend fun duplicate(template: ClinicalTemplate): ClinicalTemplate {
        // The copy has no shipped key and starts at zero uses, so later edits or resets of the
        // source never touch it.
        val copy = template.copy(
            id = UUID.randomUUID().toString(), name = "${template.name} (copy)",
            builtInKey = null, origin = TemplateOrigin.OWN,
            edited = false, hidden = false, uses = 0,
        )
        dao.upsert(copy.toEntity(now()))
        return copy
    }

    override suspend fun bumpUses(template: ClinicalTemplate) {
        val key = template.builtInKey
        // A shipped template with no delta row has nothing for dao.bumpUses to increment, so its
        // first use writes a row keyed by the shipped key with uses = 1.
        if (key != null && dao.findByBuiltInKey(key) == null) {
            dao.upsert(template.copy(id = key, uses = 1).toEntity(now()))  // first use creates a delta row
        } else {
            dao.bumpUses(template.id)
        }
    }

    override fun observeGroups(): Flow<List<TemplateGroup>> =
        groupDao.observeAll().map { rows ->
            mergeGroups(BUILT_IN_GROUPS, rows.map { it.toDomain() })
        }

    // Groups follow the same delta rules as templates in save.
    override suspend fun saveGroup(group: TemplateGroup): TemplateGroup {
        val key = group.builtInKey
        if (key == null) {
            val stored = group.copy(
                id = group.id.ifBlank { UUID.randomUUID().toString() },
                origin = TemplateOrigin.OWN, edited = false, hidden = false,
            )
            groupDao.upsert(stored.toEntity(now()))
            return stored
        }
        val shipped = BUILT_IN_GROUPS.firstOrNull { it.builtInKey == key }
        return if (shipped != null && shipped.matchesContentOf(group)) {
            groupDao.deleteByBuiltInKey(key)
            shipped
        } else {
            val stored = group.copy(
                id = key, origin = TemplateOrigin.DEFAULT,
                builtInKey = key, edited = true, hidden = false,
            )
            groupDao.upsert(stored.toEntity(now()))
            stored
        }
    }

    // Same rule as hide: a shipped group is flagged in a row keyed by its shipped key.
    override suspend fun hideGroup(group: TemplateGroup) {
        val key = group.builtInKey
        if (key == null) {
            if (group.id.isBlank()) return
            groupDao.upsert(group.copy(hidden = true).toEntity(now()))
        } else groupDao.upsert(group.copy(id = key, hidden = true).toEntity(now()))
    }

    override suspend fun restoreGroup(group: TemplateGroup) {
        val key = group.builtInKey
        if (key == null) {
            if (group.id.isBlank()) return
            groupDao.upsert(group.copy(hidden = false).toEntity(now()))
        } else if (group.edited) {
            groupDao.upsert(group.copy(id = key, hidden = false).toEntity(now()))
        } else groupDao.deleteByBuiltInKey(key)
    }

    /** Hard-delete an owned group. */
    override suspend fun deleteGroup(group: TemplateGroup) {
        if (group.origin != TemplateOrigin.OWN) return
        groupDao.deleteById(group.id)
    }

    override suspend fun resetGroupToOriginal(group: TemplateGroup) {
        val key = group.builtInKey ?: return
        groupDao.deleteByBuiltInKey(key)
    }

    override suspend fun duplicateGroup(group: TemplateGroup): TemplateGroup {
        val copy = group.copy(
            id = UUID.randomUUID().toString(), name = "${group.name} (copy)",
            builtInKey = null, origin = TemplateOrigin.OWN,
            edited = false, hidden = false, uses = 0,
        )
        groupDao.upsert(copy.toEntity(now()))
        return copy
    }

    // Same as bumpUses: the first use of a shipped group creates its delta row.
    override suspend fun bumpGroupUses(group: TemplateGroup) {
        val key = group.builtInKey
        if (key != null && groupDao.findByBuiltInKey(key) == null) {
            groupDao.upsert(group.copy(id = key, uses = 1).toEntity(now()))
        } else groupDao.bumpUses(group.id)
    }

    /**
     * End-of-session hygiene: drop the local rows so the next session starts
     * empty. Shipped templates/groups re-appear afterwards because they always
     * come from the code catalogue merged in [observeAll]/[observeGroups],
     * never from these rows.
     */
    override suspend fun wipeOnSignOut() {
        groupDao.deleteAll()
        dao.deleteAll()
    }
}
