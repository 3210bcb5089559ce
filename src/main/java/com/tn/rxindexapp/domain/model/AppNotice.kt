package com.tn.rxindexapp.domain.model

/**
 * One notice: either a message or an available-update notice.
 *
 * Selection (see [pick]): a non-dismissible notice outranks everything else. Otherwise the
 * newest remaining notice is shown; a dismissed update notice can resurface after
 * [UPDATE_SNOOZE_MS], while a dismissed message stays hidden.
 */
data class AppNotice(
    val id: String,
    val kind: Kind,
    val title: String,
    val body: String,
    /** Optional structured label/value lines. */
    val details: List<Detail> = emptyList(),
    val link: Link? = null,
    /** When false it takes precedence over dismissible notices in [pick]. */
    val dismissible: Boolean = true,
    /** Timestamp (epoch millis) used for newest-first selection. */
    val createdAt: Long = 0L,
    /** After this instant (epoch millis) the notice is no longer shown; null = no end. */
    val endsAt: Long? = null,
    /** Version this update notice announces, compared against the running app version. */
    val version: String? = null,
) {
    enum class Kind { MESSAGE, UPDATE }

    data class Detail(val label: String, val value: String)

    data class Link(val label: String, val url: String)

    companion object {
        /**
         * How long a dismissed UPDATE notice stays quiet before it can resurface (1 day).
         */
        const val UPDATE_SNOOZE_MS = 86_400_000L

        /** Compares dotted version strings part by part numerically; null sorts below any version. */
        fun compareVersions(a: String?, b: String?): Int {
            if (a == null || b == null) return if (a == b) 0 else if (a == null) -1 else 1
            // Each part keeps only its leading digits, and a part with none counts as 0, so
            // "1.2beta.x" compares as 1.2.0.
            val pa = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val pb = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(pa.size, pb.size)) {
                // A missing part counts as 0, so "1.2" equals "1.2.0".
                val d = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
                if (d != 0) return d
            }
            return 0
        }

        /**
         * Picks the one notice to surface, or null. [dismissed] maps dismissed id-to-dismissal-time.
         *  - Notices past [endsAt] are ignored.
         *  - An UPDATE at or below [appVersion] is hidden, as are all updates when
         *    [websiteUpdates] is false.
         *  - The newest non-dismissible notice wins outright.
         *  - A dismissed MESSAGE notice stays hidden.
         *  - A dismissed UPDATE notice only snoozes until [UPDATE_SNOOZE_MS] after that dismissal.
         *  - Only the highest-version update is eligible; the newest remaining notice wins.
         */
        fun pick(
            notices: List<AppNotice>,
            dismissed: Map<String, Long>,
            now: Long,
            appVersion: String,
            websiteUpdates: Boolean,
        ): AppNotice? {
            val live = notices.filter {
                // An end time equal to now already counts as ended.
                val endedOrExpired = it.endsAt?.let { e -> e <= now } == true
                val installedUpdate =
                    it.kind == AppNotice.Kind.UPDATE &&
                        (!websiteUpdates || compareVersions(it.version, appVersion) <= 0)
                !(endedOrExpired || installedUpdate)
            }
            // Non-dismissible notices are never checked against the dismissed map.
            live.filter { !it.dismissible }.maxByOrNull { it.createdAt }?.let { return it }
            // Older updates are superseded by the highest-version one.
            val newestUpdate = live.filter { it.kind == AppNotice.Kind.UPDATE }
                .maxWithOrNull { a, b -> compareVersions(a.version, b.version) }
            return live
                .filter { !(it.kind == AppNotice.Kind.UPDATE && it.id != newestUpdate?.id) }
                .filter { n ->
                    val dismissedAt = dismissed[n.id] ?: return@filter true
                    // Example: dismissed at 1,000, the update returns once now reaches 86,401,000.
                    // A dismissed message always fails this test.
                    n.kind == AppNotice.Kind.UPDATE && now - dismissedAt >= UPDATE_SNOOZE_MS
                }
                .maxByOrNull { it.createdAt }
        }
    }
}
