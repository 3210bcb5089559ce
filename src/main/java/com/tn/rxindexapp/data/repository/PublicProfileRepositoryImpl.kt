package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.util.toE164

/**
 * The published phone in E.164 form when the pharmacy allows it, else empty —
 * so "do not publish" removes the phone, not just a flag the UI has to check.
 */
internal val PublicProfile.publishedPhone: String get() =
    if (phonePublic) phone.toE164() ?: "" else ""

/**
 * The human display of the published number (the pharmacy's own spacing, trimmed),
 * empty when nothing is listed.
 */
internal val PublicProfile.publishedPhoneDisplay: String get() =
    if (phonePublic) phone.trim() else ""

/**
 * The display specialty of the profile.
 */
internal val PublicProfile.publishedSpecialty: String get() = specialtyDisplay

private const val TAG = "PublicProfileRepo"
