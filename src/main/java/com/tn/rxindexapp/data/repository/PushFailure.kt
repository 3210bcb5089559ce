package com.tn.rxindexapp.data.repository

/**
 * What a push loop should do with one failed row, decided by its HTTP status.
 *
 *  * [Fatal] - abort EVERY time. For `401` the session is invalid.
 *  * [Transient] - abort only when it repeats in a row, which looks like an
 *    outage. A lone failure is tolerated rather than stranding everything
 *    behind it.
 *  * [Refused] - never abort. The server answered and refused THIS row, so it
 *    is skipped, and it clears the outage streak because the server was
 *    clearly reached.
 */
enum class PushFailure { Fatal, Transient, Refused }
