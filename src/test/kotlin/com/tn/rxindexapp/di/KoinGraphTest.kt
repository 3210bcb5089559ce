package com.tn.rxindexapp.di

import androidx.lifecycle.SavedStateHandle
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import java.nio.file.Files

/** Starts the program's own Koin modules as `initKoin` does and resolves every definition. */
class KoinGraphTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionResolves() {
        System.setProperty("user.home", Files.createTempDirectory("rxindex-home").toString())
        System.setProperty("rxindex.baseUrl", "http://127.0.0.1:9/")
        initKoin()
        val koin = KoinPlatform.getKoin()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        val failures = definitions.mapNotNull { def ->
            // View models that read navigation arguments get them from a SavedStateHandle, as on screen.
            runCatching { koin.get<Any>(def.primaryType, def.qualifier) { parametersOf(SavedStateHandle()) } }
                .exceptionOrNull()?.let { "${def.primaryType.simpleName}: $it" }
        }
        assertTrue(definitions.size > 40)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
