/*
 * Keeps an in-memory snapshot of the active investigation rows from the DAO and answers popularity
 * listings and ranked name searches from it, without touching the database. warmUp rebuilds the
 * snapshot when it is empty or the active-row count has changed, and it does the rebuild under a
 * mutex. Until the first build, popular and search return empty lists. Each row is precomputed
 * into lowercase words, initials, short name and aliases, so a search only gives each row a bucket
 * and sorts.
 */
package com.tn.rxindexapp.data.repository

import com.tn.rxindexapp.data.local.database.dao.catalogue.InvestigationDao
import com.tn.rxindexapp.data.local.database.entity.catalogue.InvestigationEntity
import com.tn.rxindexapp.domain.repository.InvestigationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * In-memory cache + fuzzy search over the active rows of [InvestigationEntity].
 */
class InvestigationRepositoryImpl(
    private val dao: InvestigationDao,
) : InvestigationRepository {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val loadMutex = Mutex()

    /**
     * The list is replaced whole and never mutated, so a reader that copies the reference sees one
     * consistent list.
     */
    @Volatile private var index: List<Indexed> = emptyList()
    /**
     * Holds -1 until the first build; afterwards it holds the active count that the current index
     * was built from.
     */
    @Volatile private var builtFromCount: Int = -1

    private class Indexed(
        val name: String,
        val popularity: Int,
        val lowerName: String,
        val words: List<String>,
        val shortName: String?,
        val aliases: List<String>,
        val initials: String,
    )

    override suspend fun warmUp() {
        val count = runCatching { dao.activeCount() }.getOrDefault(0)
        /**
         * Fast path without the lock; it is checked again inside because another caller may finish
         * a build while this one waits.
         */
        if (index.isNotEmpty() && count == builtFromCount) return
        loadMutex.withLock {
            if (index.isNotEmpty() && count == builtFromCount) return@withLock
            val rows = runCatching { dao.allActive() }.getOrDefault(emptyList())
            // Splitting names and parsing alias JSON is CPU work, so it runs on the Default
            // dispatcher.
            val built = withContext(Dispatchers.Default) { rows.map { it.toIndexed() } }
            index = built
            builtFromCount = count
        }
    }

    override fun popular(limit: Int): List<String> =
        index.sortedWith(compareByDescending<Indexed> { it.popularity }.thenBy { it.lowerName })
            .take(limit)
            .map { it.name }

    override fun search(query: String, limit: Int): List<String> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        val snapshot = index
        if (snapshot.isEmpty()) return emptyList()

        val ranked = ArrayList<Pair<Indexed, Int>>()
        for (row in snapshot) {
            val bucket = row.bucketFor(q)
            if (bucket != NO_MATCH) ranked.add(row to bucket)
        }

        // Sorts by bucket, then higher popularity, then name, so equal matches keep a fixed order.
        return ranked
            .sortedWith(
                compareBy<Pair<Indexed, Int>> { it.second } // lower bucket = more relevant
                    .thenByDescending { it.first.popularity } // within the bucket, more popular first
                    .thenBy { it.first.lowerName },           // stable
            )
            .take(limit)
            .map { it.first.name }
    }

    private fun InvestigationEntity.toIndexed(): Indexed {
        val lower = name.lowercase()
        // Example: "Hepatitis B (HBsAg)" splits into hepatitis, b, hbsag, giving initials "hbh";
        // an empty piece left after the ")" is filtered out.
        val words = lower.split(WORD_SPLIT).filter { it.isNotBlank() }
        return Indexed(
            name = name,
            popularity = popularity,
            lowerName = lower,
            words = words,
            shortName = short_name?.lowercase()?.takeIf { it.isNotBlank() },
            aliases = parseJsonArray(aliases),
            initials = words.mapNotNull { it.firstOrNull() }.joinToString(""),
        )
    }

    /**
     * Malformed JSON, or JSON that is not a string array, yields no aliases rather than failing
     * the whole build.
     */
    private fun parseJsonArray(raw: String): List<String> =
        runCatching { json.decodeFromString<List<String>>(raw) }
            .getOrDefault(emptyList())
            .map { it.lowercase() }
            .filter { it.isNotBlank() }

    /** Lower number = better match; [NO_MATCH] = matches no strategy. */
    private fun Indexed.bucketFor(q: String): Int {
        // The first check that matches decides the bucket, so an exact alias beats a prefix of the
        // full name.
        if (shortName == q || q in aliases || initials == q) return 1                  // abbreviation / alias
        if (lowerName.startsWith(q)) return 2                                            // prefix of the full name
        if (aliases.any { it.startsWith(q) }) return 2                                   // alias prefix
        if (words.any { it.startsWith(q) } || initials.startsWith(q)) return 3           // word prefix / initials
        if (isSubsequence(q, lowerName)) return 4                                        // subsequence (typo tolerance)
        return NO_MATCH
    }

    /** `chlmd` ⊂ `chlamydia trachomatis`: every character of [needle] appears in order in [haystack]. */
    private fun isSubsequence(needle: String, haystack: String): Boolean {
        if (needle.isEmpty()) return true
        // The index i points at the next needle character still to find; each haystack character
        // can advance it by at most one.
        var i = 0
        for (c in haystack) {
            if (c == needle[i]) {
                i++
                if (i == needle.length) return true
            }
        }
        return false
    }

    private companion object {
        /**
         * No real bucket, which runs from 1 to 4, can equal this value.
         */
        const val NO_MATCH = Int.MAX_VALUE
        val WORD_SPLIT = Regex("[\\s/,()\\-]+")
    }
}
