/*
 * Reads every string and drawable through the generated Res on the JVM. Each string must resolve
 * to non-blank text, and the one formatted string must put its argument in place. All six
 * drawables must have bytes, and three of them must decode as images through ImageIO.
 */
package com.tn.rxindexapp.resources

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The strings and images the screens name, read through the program's own Res. */
class ResourcesTest {

    @Test
    fun everyStringReadsItsOwnText() = runBlocking {
        val strings = Res.allStringResources
        // Spot-checks three known keys first, so an empty or wrongly read map cannot pass the loop
        // below vacuously.
        assertTrue("app_name" in strings && "welcome_profile_body" in strings && "error_timeout" in strings)
        strings.forEach { (key, res) ->
            val text = if (key == "welcome_profile_body") getString(res, "doctor profile") else getString(res)
            assertTrue("$key is blank", text.isNotBlank())
        }
        assertEquals("rxIndex", getString(Res.string.app_name))
        // The one formatted string takes its argument in place.
        assertTrue(getString(Res.string.welcome_profile_body, "XYZ").contains("XYZ"))
    }

    @Test
    fun everyDrawableHasItsFileAndThePngsDecode() = runBlocking {
        val env = getSystemResourceEnvironment()
        // A fixed count, so adding or removing a drawable means updating this number.
        assertEquals(6, Res.allDrawableResources.size)
        Res.allDrawableResources.forEach { (key, res) ->
            val bytes = getDrawableResourceBytes(env, res)
            assertTrue("$key is empty", bytes.isNotEmpty())
            // Only these three keys are decoded as raster images; the remaining drawables need
            // only be non-empty.
            if (key in setOf("app_icon", "logo_green", "rxindex_mark")) {
                assertNotNull("$key is no image", ImageIO.read(ByteArrayInputStream(bytes)))
            }
        }
        // The preview reads the mark by path for the printed logo.
        assertTrue(Res.readBytes("drawable/rxindex_mark.png").isNotEmpty())
    }
}
