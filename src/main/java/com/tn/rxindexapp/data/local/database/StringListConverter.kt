package com.tn.rxindexapp.data.local.database

import androidx.room.TypeConverter

/**
 * Stores a list of strings in one text column, the entries joined by newlines; an empty text reads
 * back as an empty list.
 */
class StringListConverter {
    @TypeConverter
    fun fromList(value: List<String>): String = value.joinToString("\n")

    @TypeConverter
    fun toList(value: String): List<String> = if (value.isEmpty()) emptyList() else value.split("\n")
}
