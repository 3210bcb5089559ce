/*
 * Clears the singleton Coil image loader's memory and disk caches each time the flow emits a
 * value, skipping any cache the loader lacks.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

import coil3.PlatformContext
import coil3.SingletonImageLoader
import kotlinx.coroutines.flow.FlowCollector

class ImageCacheClearCollector(
    private val platformContext: PlatformContext
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        SingletonImageLoader.get(platformContext).memoryCache?.clear()
        SingletonImageLoader.get(platformContext).diskCache?.clear()
    }
}
