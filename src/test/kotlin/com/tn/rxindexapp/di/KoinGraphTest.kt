package com.tn.rxindexapp.di

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import java.nio.file.Files

/** Starts the program's own Koin modules as `initKoin` does and resolves every definition. */
class KoinGraphTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun everyDefinitionResolves() {
        System.setProperty("user.home", Files.createTempDirectory("rxindex-home").toString())
        System.setProperty("rxindex.baseUrl", "http://127.0.0.1:9/")
        initKoin()
        val koin = KoinPlatform.getKoin()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        val failures = definitions.mapNotNull { def ->
            runCatching { koin.get<Any>(def.primaryType, def.qualifier) }
                .exceptionOrNull()?.let { "${def.primaryType.simpleName}: $it" }
        }
        assertTrue(definitions.size > 40)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
