/*
 * Desktop toast that prints the message with a "[toast]" prefix to standard error. The long flag
 * has no effect.
 */
package com.tn.rxindexapp.util.toast

@Suppress("ktlint:standard:function-naming")
fun showToast(
    message: String,
    long: Boolean,
) {
    System.err.println("[toast] $message")
}
