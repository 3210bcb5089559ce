/*
 * Converts template groups between the Room row and the domain model. The newline-joined id string
 * becomes a list and back, and origin is derived from whether builtInKey is set.
 */
@file:JvmName("TemplateGroupEntityKt")

package com.tn.rxindexapp.data.local.database.entity

import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.domain.model.template.TemplateOrigin

/**
 * Blank pieces are dropped, so an empty stored string gives an empty list rather than a list
 * holding one empty id.
 */
fun TemplateGroupEntity.toDomain(): TemplateGroup = TemplateGroup(
    id = id,
    name = name,
    nameBn = nameBn,
    templateIds = templateIds.split(TemplateGroupEntity.ID_SEPARATOR).filter { it.isNotBlank() },
    followUpWhen = followUpWhen,
    followUpNote = followUpNote,
    followUpNoteBn = followUpNoteBn,
    origin = if (builtInKey == null) TemplateOrigin.OWN else TemplateOrigin.DEFAULT,
    builtInKey = builtInKey,
    edited = edited,
    hidden = hidden,
    uses = uses,
)

/**
 * origin is not written; it is rebuilt from builtInKey on read, and the caller supplies updatedAt.
 */
fun TemplateGroup.toEntity(updatedAt: Long): TemplateGroupEntity = TemplateGroupEntity(
    id = id,
    builtInKey = builtInKey,
    name = name,
    nameBn = nameBn,
    templateIds = templateIds.joinToString(TemplateGroupEntity.ID_SEPARATOR),
    followUpWhen = followUpWhen,
    followUpNote = followUpNote,
    followUpNoteBn = followUpNoteBn,
    edited = edited,
    hidden = hidden,
    uses = uses,
    updatedAt = updatedAt,
)
