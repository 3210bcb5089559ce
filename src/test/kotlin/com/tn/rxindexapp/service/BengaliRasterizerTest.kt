package com.tn.rxindexapp.service

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bundled Bengali font loads, and a Bengali run is drawn into an image with ink on it. */
class BengaliRasterizerTest {

    @Test
    fun bengaliRunBecomesAnInkedImageAndLatinStaysText() {
        val html = "<p class=\"cln\">জ্বর ও কাশি</p><p>Paracetamol</p>"
        val out = BengaliRasterizer.process(html)

        assertTrue(out.contains("<p>Paracetamol</p>"))
        val b64 = Regex("data:image/png;base64,([A-Za-z0-9+/=]+)").find(out)?.groupValues?.get(1)
        assertNotNull("no image for the Bengali run", b64)
        assertTrue(!out.contains("জ্বর"))
        val img = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(b64)))
        var inked = 0
        for (x in 0 until img.width) for (y in 0 until img.height) if ((img.getRGB(x, y) ushr 24) > 128) inked++
        assertTrue("image has no ink", inked > 50)
        // The "cln" class sets the 12.5px size.
        assertEquals(1, Regex("height:12.5px").findAll(out).count())
        // Latin letters in a Bengali run are drawn as themselves: with missing glyphs both runs
        // would be the same row of boxes.
        val cbc = BengaliRasterizer.process("<p>তারিখে CBC</p>")
        assertTrue("Latin letters drew as boxes", cbc != BengaliRasterizer.process("<p>তারিখে xyz</p>"))
    }
}
