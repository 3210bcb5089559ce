/*
 * Rewrites an HTML string so that each text run containing Bengali script is replaced by an inline
 * base64 PNG of that run, while tags and other text are copied unchanged. process scans tags with
 * a regex and keeps a style stack: opening tags push, closing tags pop. Each run is therefore
 * drawn in the colour and size of the nearest enclosing class that names a known style. rasterize
 * draws at four times the target size, and the img CSS height brings it back down. If the font
 * cannot load, the input is returned as is.
 */
package com.tn.rxindexapp.service

import java.awt.Color
import java.awt.Font
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.font.LineMetrics
import java.awt.font.TextLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.ArrayDeque
import java.util.Base64
import java.util.regex.Pattern
import javax.imageio.ImageIO
import kotlin.math.max

/**
 * Renders Bengali-script runs inside HTML as PNG images, shaped with the bundled
 * Noto Sans Bengali font. Styles only supply per-class colour/size.
 */
internal object BengaliRasterizer {

    private data class Style(val color: String, val sizePx: Float)

    /**
     * Matched per class token, and the first token found here wins; see resolveStyle.
     */
    private val STYLES: Map<String, Style> = mapOf(
        "doc-name" to Style("#0B6E4F", 21f),
        "sub"      to Style("#6B5E4A", 13f),
        "clinic"   to Style("#2A2118", 15f),
        "pc"       to Style("#2A2118", 13f),
        "algv"     to Style("#B3261E", 13f),
        "cfull"    to Style("#9A8C76", 10.5f),
        "cln"      to Style("#2A2118", 12.5f),
        "reg"      to Style("#6B5E4A", 13f),
        "note"     to Style("#0B6E4F", 12.5f),
    )
    /**
     * Kept at the bottom of the stack, since process never pops below one entry.
     */
    private val DEFAULT_STYLE = Style("#2A2118", 13f)

    /**
     * Groups: 1 closing slash, 2 tag name, 3 attributes, 4 self-closing slash. Markup starting
     * with ! or ? does not match, so it stays in the surrounding text run.
     */
    private val TAG = Pattern.compile("<(/)?([a-zA-Z][\\w-]*)([^>]*?)(/)?>")
    private val CLASS_ATTR = Pattern.compile("class=['\"]([^'\"]*)['\"]")
    /**
     * A single character from this block anywhere in a run makes the whole run, Latin text
     * included, an image.
     */
    private val BENGALI = Pattern.compile("[\\u0980-\\u09FF]")

    // Loaded lazily from classpath so a missing resource degrades gracefully
    // (Bengali rendered as text) instead of crashing.
    private val font: Font? by lazy {
        runCatching {
            BengaliRasterizer::class.java.classLoader
                .getResourceAsStream("fonts/NotoSansBengali-Regular.ttf")
                ?.use { Font.createFont(Font.TRUETYPE_FONT, it).deriveFont(1f) }
        }.getOrNull()
    }

    /**
     * Drawing scale factor. For example, sizePx 13 is drawn with a 52px font.
     */
    private const val SUPERSAMPLE = 4f

    fun process(html: String): String {
        val base = font ?: return html
        val out = StringBuilder(html.length)
        val stack = ArrayDeque<Style>().apply { push(DEFAULT_STYLE) }
        val m = TAG.matcher(html)
        var pos = 0
        while (m.find()) {
            appendText(out, html.substring(pos, m.start()), stack.peek(), base)
            out.append(m.group())
            if (m.group(1) != null) {
                // A closing tag pops the top entry whatever its name. The size check keeps
                // DEFAULT_STYLE in place when closing tags outnumber opening ones.
                if (stack.size > 1) stack.pop()
            } else if (m.group(4) == null) {
                val cm = CLASS_ATTR.matcher(m.group(3) ?: "")
                val resolved = if (cm.find()) resolveStyle(cm.group(1)) else null
                // An opening tag with no known class repeats the parent style, so every
                // non-self-closing opening tag adds exactly one entry for its closing tag to
                // remove.
                stack.push(resolved ?: stack.peek())
            }
            pos = m.end()
        }
        appendText(out, html.substring(pos), stack.peek(), base)
        return out.toString()
    }

    private fun resolveStyle(classAttr: String): Style? {
        for (tok in classAttr.trim().split(Regex("\\s+"))) {
            STYLES[tok]?.let { return it }
        }
        return null
    }

    private fun appendText(out: StringBuilder, text: String, style: Style, base: Font) {
        // Runs without Bengali are copied as-is, with entities still escaped.
        if (text.isEmpty() || !BENGALI.matcher(text).find()) {
            out.append(text)
            return
        }
        // Entities are decoded because the image shows literal characters.
        out.append(rasterize(unescapeHtml(text), style, base))
    }

    /**
     * &amp; is replaced last, so &amp;lt; becomes the text &lt; and not <.
     */
    private fun unescapeHtml(s: String): String =
        s.replace("&lt;", "<").replace("&gt;", ">")
            .replace(Regex("&#(\\d+);")) { it.groupValues[1].toInt().toChar().toString() }
            .replace("&amp;", "&")

    private fun rasterize(text: String, style: Style, base: Font): String {
        val font = base.deriveFont(style.sizePx * SUPERSAMPLE)
        val probe = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
        val frc = probe.fontRenderContext
        val layout = TextLayout(text, font, frc)
        // The ink width hugs the drawn glyphs. The 4 extra pixels give 2 on each side, matching
        // the draw at x=2.
        val ink: Rectangle = layout.getPixelBounds(frc, 0f, 0f)
        val lm: LineMetrics = font.getLineMetrics(text, frc)
        probe.dispose()

        val w = max(1, ink.x + ink.width + 4)
        // Height comes from line metrics rather than ink, so every run in one style gets the same
        // height and baseline, plus 2px padding top and bottom.
        val h = max(1, Math.round(lm.ascent + lm.descent) + 4)
        val baselineY = Math.round(lm.ascent).toFloat() + 2f

        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color.decode(style.color)
        g.font = font
        TextLayout(text, font, g.fontRenderContext).draw(g, 2f, baselineY)
        g.dispose()

        val png = ByteArrayOutputStream()
        ImageIO.write(img, "png", png)
        val b64 = Base64.getEncoder().encodeToString(png.toByteArray())
        // Descent as a fraction of image height, scaled to CSS px, drops the image so its baseline
        // lines up with the surrounding text. For example, ascent 40 and descent 12 at 52px give
        // h=56 and a shift of 12/56*13 ≈ 2.79px.
        val descentCss = (lm.descent / h) * style.sizePx
        return "<img src=\"data:image/png;base64,$b64\" " +
            "style=\"height:${style.sizePx}px;vertical-align:-${descentCss}px;\"/>"
    }
}
