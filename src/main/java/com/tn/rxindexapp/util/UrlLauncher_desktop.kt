package com.tn.rxindexapp.util

import java.awt.Desktop
import java.net.URI

/** Desktop share isn't supported here, so this no-ops and returns false. */
fun shareText(text: String): Boolean = false

/** Open a URL in the desktop's default browser. Returns false when the host can't do it
 *  (no Desktop support / no browse action) or opening fails. */
fun openUrl(url: String): Boolean = runCatching {
    // An inline lambda, so these returns exit openUrl directly.
    if (!Desktop.isDesktopSupported()) return false
    val desktop = Desktop.getDesktop()
    if (!desktop.isSupported(Desktop.Action.BROWSE)) return false
    // A malformed URL throws here and ends as false.
    desktop.browse(URI(url))
    true
}.getOrDefault(false)
