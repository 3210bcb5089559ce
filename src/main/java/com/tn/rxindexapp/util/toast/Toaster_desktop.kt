package com.tn.rxindexapp.util.toast

@Suppress("ktlint:standard:function-naming")
actual fun showToast(
    message: String,
    flag: Boolean,
) {
    // Desktop shows no toast, so the message is written to stderr instead.
    System.err.println("[toast] $message")
}
