package com.tn.rxindexapp.data.local.database

import com.tn.rxindexapp.util.logging.Log
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

private const val TAG = "DesktopDatabase"

/** Current data directory, under `%LOCALAPPDATA%`. */
const val DATA_DIR = "rxIndex-data"

/** Pre-rename data directory, checked for a database to migrate. */
const val LEGACY_DIR = "rxIndex"

/**
 * Resolves the directory for the SQLite database on desktop and creates it.
 *
 * - With `%LOCALAPPDATA%` set: `%LOCALAPPDATA%\rxIndex-data`.
 * - Otherwise: a hidden `~/.rxindex` under the user home.
 *
 * With `%LOCALAPPDATA%` set this also migrates a database left in the pre-rename `rxIndex`
 * directory; if the move fails, the legacy directory is returned instead.
 */
fun desktopDatabaseDir(
    dbFileName: String,
    localAppData: String? = System.getenv("LOCALAPPDATA"),
    userHome: String = System.getProperty("user.home"),
): File {
    if (localAppData.isNullOrBlank()) {
        return File(userHome, ".rxindex").also { it.mkdirs() }
    }
    val current = File(localAppData, DATA_DIR).also { it.mkdirs() }

    // One-time migration out of the pre-rename dir.
    val legacy = File(localAppData, LEGACY_DIR)
    // A legacy database counts as stranded only while the current dir has none, so an existing
    // current database is never overwritten.
    val stranded = File(legacy, dbFileName).exists() && !File(current, dbFileName).exists()
    return when {
        !stranded -> current
        moveDatabase(legacy, current, dbFileName) -> current
        else -> legacy // could not move — keep using where the data is
    }
}

/**
 * Moves the SQLite file set (db + journal/WAL/SHM sidecars) from [from] to [to]. The `.db` is
 * moved last, after its sidecars. On failure the already-moved files are moved back.
 * Returns true on success, or if the destination database exists after a failure.
 */
fun moveDatabase(from: File, to: File, dbFileName: String): Boolean {
    val moved = mutableListOf<Pair<File, File>>()
    return try {
        // The empty suffix is the database file itself. Because it is last, finding it at the
        // destination means the loop reached its final move, which the catch block relies on.
        for (suffix in listOf("-journal", "-wal", "-shm", "")) {
            val src = File(from, "$dbFileName$suffix")
            // Absent sidecars are skipped, so a lone database file still moves.
            if (!src.exists()) continue
            val dst = File(to, "$dbFileName$suffix")
            Files.move(
                src.toPath(),
                dst.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
            )
            // Recorded only after a move succeeds, so the undo touches only files that really
            // moved.
            moved += src to dst
        }
        Log.i(TAG, "Database moved from $from to $to")
        true
    } catch (e: Exception) {
        // The destination database is already in place: treat it as moved.
        if (File(to, dbFileName).exists()) return true
        // Best-effort undo: successfully-moved dst files return to src; failures are ignored.
        moved.asReversed().forEach { (src, dst) ->
            runCatching {
                // Without REPLACE_EXISTING, a file recreated at the source makes this undo fail
                // and the copy stays in the destination.
                Files.move(dst.toPath(), src.toPath())
            }
        }
        Log.w(TAG, "Database not moved (${e.message}); using $from for now")
        false
    }
}
