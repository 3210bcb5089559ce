/*
 * Implements ErrorLogger by forwarding each call to the console Log object at the matching level,
 * appending any context map to the message.
 */
package com.tn.rxindexapp.util.logging

class DesktopErrorLogger : ErrorLogger {
    override fun logError(tag: String, message: String, throwable: Throwable?, context: Map<String, String>) {
        Log.e(tag, formatted(message, context), throwable)
    }

    override fun logWarning(tag: String, message: String, context: Map<String, String>) {
        Log.w(tag, formatted(message, context))
    }

    override fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }

    /**
     * Uses a fixed tag and formats context even when it is empty, which gives "{}".
     */
    override fun recordException(throwable: Throwable, context: Map<String, String>) {
        Log.e("ErrorLogger", "Exception recorded ${formatContext(context)}", throwable)
    }

    override fun setCustomKey(key: String, value: String) {
        // No-op
    }

    /**
     * Empty context leaves the message unchanged, so no trailing "{}" appears.
     */
    private fun formatted(message: String, context: Map<String, String>): String =
        if (context.isEmpty()) message else "$message ${formatContext(context)}"

    /**
     * Example: id=7 and src=db become "{id=7, src=db}", using joinToString's default comma
     * separator.
     */
    private fun formatContext(context: Map<String, String>): String =
        context.entries.joinToString(prefix = "{", postfix = "}") { "${it.key}=${it.value}" }
}
