package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * The doctor's preferred companies as stored on this device: [companies] is the list being
 * edited, [synced] the one last saved to (or adopted from) the account, [updatedAt] when that was.
 * [boostOn] ranks the listed companies' brands first in the Rx builder's search.
 */
@Serializable
data class CompanyPreference(
    val companies: List<PreferredCompany> = emptyList(),
    val synced: List<PreferredCompany> = emptyList(),
    val boostOn: Boolean = false,
    val updatedAt: Long = 0L,
) {
    /** Edits not yet saved to the account. */
    val dirty: Boolean get() = companies.map { it.id } != synced.map { it.id }

    /** The list holds its cap of 30. */
    val isFull: Boolean get() = companies.size >= MAX_COMPANIES

    val savedAt: Long get() = updatedAt

    val added: List<PreferredCompany> get() = companies.filter { c -> synced.none { it.id == c.id } }

    val removed: List<PreferredCompany> get() = synced.filter { s -> companies.none { it.id == s.id } }

    /** The companies kept in both lists stand in another order. */
    val reordered: Boolean
        get() {
            val kept = companies.map { it.id }.filter { id -> synced.any { it.id == id } }
            return kept != synced.map { it.id }.filter { it in kept }
        }

    /** 1-based place of [id] in the list; 0 when it isn't listed. */
    fun rankOf(id: String): Int = companies.indexOfFirst { it.id == id } + 1

    companion object {
        const val MAX_COMPANIES = 30
        val EMPTY = CompanyPreference()
    }
}
