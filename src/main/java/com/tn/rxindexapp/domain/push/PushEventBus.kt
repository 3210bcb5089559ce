package com.tn.rxindexapp.domain.push

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Channel between the push-message receiver and UI code.
 *
 * replay = 1 so an event published before a collector subscribes is still
 * delivered to it.
 */
class PushEventBus {
    /**
     * Private so only publish can emit; collectors get the read-only view below.
     */
    private val _events = MutableSharedFlow<PushEvent>(
        replay = 1,
        extraBufferCapacity = 8,
    )
    val events: SharedFlow<PushEvent> = _events.asSharedFlow()

    /** Non-suspending so callers can publish without a coroutine scope. */
    fun publish(event: PushEvent) {
        // Once 1 replay plus 8 extra slots fill behind a slow collector, tryEmit returns false and
        // this event is dropped.
        _events.tryEmit(event)
    }
}
