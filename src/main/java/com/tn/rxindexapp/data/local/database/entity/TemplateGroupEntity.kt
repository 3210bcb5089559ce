package com.tn.rxindexapp.data.local.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A prescription template group holding an ordered list of template ids.
 * Shipped defaults have [builtInKey] set; user-made groups have none.
 * [templateIds] is the member templates' ids, newline-joined in order.
 */
@Entity(
    tableName = "template_groups",
    indices = [Index("builtInKey", unique = true)],
)
/**
 * The id lives in the "syncId" column. SQLite lets many rows hold NULL under a unique index, so
 * only builtInKey values must be distinct.
 */
data class TemplateGroupEntity(
    @PrimaryKey @ColumnInfo(name = "syncId") val id: String,
    val builtInKey: String? = null,
    val name: String,
    val nameBn: String = "",
    /** Member templates' ids joined by [ID_SEPARATOR]. */
    val templateIds: String,
    val followUpWhen: String = "",
    val followUpNote: String = "",
    val followUpNoteBn: String = "",
    /** User has modified this group. */
    val edited: Boolean = false,
    /** Group is hidden. */
    val hidden: Boolean = false,
    val uses: Int = 0,
    val updatedAt: Long,
) {
    companion object {
        /**
         * Ids must not contain a newline, or splitting on read would break them apart.
         */
        const val ID_SEPARATOR = "\n"
    }
}
