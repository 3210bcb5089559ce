/*
 * Resolves a free-text dosage-form string to one of nineteen form keys and draws that key's line
 * glyph inside a rounded, tinted tile. formIconKey scans FORM_MATCHERS in order, and the key it
 * returns indexes both FORM_GLYPHS (SVG-like markup) and FORM_SHORT (an uppercase abbreviation).
 * FormTile parses the chosen markup into GlyphOp values through parseGlyph, caches them per key,
 * and strokes them on a Canvas scaled from the 24-unit grid. Blank or unmatched forms get no key,
 * so FormTile draws DrugTile and formShortLabel returns null.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tn.rxindexapp.ui.theme.rxColors

// Form-specific glyphs on a 24×24 grid, drawn with a 1.75 stroke.
// The SVG markup is baked in as literal strings below and parsed at runtime
// by a tiny, dependency-free shim into Compose `Path`/shape ops, covering
// only the three elements these designs use (`path`, `circle`, `rect`).

// Ordered, most-specific-first, case-insensitive substring match.
private val FORM_MATCHERS: List<Pair<String, List<String>>> = listOf(
    "capsule"     to listOf("capsule", "cap"),
    "injection"   to listOf("injection", "inject", "inj", "ampoule", "vial"),
    "infusion"    to listOf("infusion", "infus"),
    "suppository" to listOf("suppository", "supp"),
    "suspension"  to listOf("suspension", "susp"),
    "syrup"       to listOf("syrup", "syp"),
    "drops"       to listOf("drops", "drop"),
    "ointment"    to listOf("ointment", "oint"),
    "cream"       to listOf("cream"),
    "gel"         to listOf("gel"),
    "lotion"      to listOf("lotion"),
    "sachet"      to listOf("sachet"),
    "inhaler"     to listOf("inhaler", "inhalation", "inhal", "mdi", "hfa"),
    "nebuliser"   to listOf("nebuliser", "nebulizer", "nebule", "nebul"),
    "spray"       to listOf("spray", "nasal"),
    "powder"      to listOf("powder", "pfs"),
    "saline"      to listOf("saline"),
    "solution"    to listOf("solution", "soln", "sol"),
    "tablet"      to listOf("tablet", "tab"),
)

// formKey → inner 24×24 glyph markup. formIconKey() resolves every form
// string to one of these keys directly.
private val FORM_GLYPHS: Map<String, String> = mapOf(
    "tablet" to
        """<circle cx="12" cy="12" r="8.5"/><path d="M12 3.5v17"/>""",
    "capsule" to
        """<rect x="2.6" y="8" width="18.8" height="8" rx="4"/><path d="M12 8.3v7.4"/>""",
    "injection" to
        """<path d="m18 2 4 4"/><path d="m17 7 3-3"/><path d="M18.5 9.5 9 19a2.1 2.1 0 0 1-3 0l-1-1a2.1 2.1 0 0 1 0-3l9.5-9.5"/><path d="m9 11 3.5 3.5"/><path d="m5 19-2.5 2.5"/><path d="m13.5 4.5 6 6"/>""",
    "infusion" to
        """<path d="M9.5 2.2h5"/><path d="M12 2.2v2"/><rect x="8" y="4.2" width="8" height="9" rx="2"/><path d="M10 7.2h4"/><path d="M12 13.2v3"/><path d="M12 16.4c-1.25 1.7-1.85 2.75-1.85 3.55a1.85 1.85 0 0 0 3.7 0c0-.8-.6-1.85-1.85-3.55z"/>""",
    "suppository" to
        """<path d="M12 2.8c-2.6 0-4.3 4-4.3 8.6S9.4 21.2 12 21.2s4.3-5.2 4.3-9.8S14.6 2.8 12 2.8z"/><path d="M8.9 6.8c1.9-1.5 4.3-1.5 6.2 0"/>""",
    "suspension" to
        """<path d="M9.4 2.4h5.2v2.6l1.2 2v12a2.4 2.4 0 0 1-2.4 2.4h-2.8a2.4 2.4 0 0 1-2.4-2.4V7l1.2-2V2.4z"/><path d="M8.2 13c1.25-1.15 2.55-1.15 3.8 0s2.55 1.15 3.8 0"/>""",
    "syrup" to
        """<path d="M8 2.4h4v2.6l1 1.8V19a2 2 0 0 1-2 2H9a2 2 0 0 1-2-2V6.8l1-1.8V2.4z"/><path d="M6.8 13H12"/><path d="M15.3 14.4h4.9v3.4a2.45 2.45 0 0 1-4.9 0v-3.4z"/>""",
    "drops" to
        """<rect x="9.4" y="2.6" width="5.2" height="4.2" rx="1.5"/><path d="M11 6.8h2v6.4l-1 1.7-1-1.7z"/><path d="M10.6 10.4h2.8"/><path d="M12 17.4c-.95 1.3-1.4 2.15-1.4 2.75a1.4 1.4 0 0 0 2.8 0c0-.6-.45-1.45-1.4-2.75z"/>""",
    "ointment" to
        """<path d="M4.6 8 8 6.2v11.6L4.6 16z"/><rect x="8" y="5.4" width="9.4" height="13.2" rx="2"/><path d="M17.4 9h2.1a1.1 1.1 0 0 1 1.1 1.1v3.8a1.1 1.1 0 0 1-1.1 1.1h-2.1"/>""",
    "cream" to
        """<rect x="4.6" y="7.4" width="14.8" height="3.2" rx="1.2"/><path d="M6 10.6V18a2.5 2.5 0 0 0 2.5 2.5h7A2.5 2.5 0 0 0 18 18v-7.4"/><path d="M9.6 7.4V6.1a2.1 2.1 0 0 1 2.1-2.1h.6a2.1 2.1 0 0 1 2.1 2.1v1.3"/>""",
    "gel" to
        """<path d="M8.4 8.2h7.2v10.6a2.2 2.2 0 0 1-2.2 2.2h-2.8a2.2 2.2 0 0 1-2.2-2.2z"/><path d="m8.4 8.2 1-3.1h5.2l1 3.1"/><path d="M12 5.1V3.4"/><path d="M12 2c-.9 1.2-1.35 2-1.35 2.55a1.35 1.35 0 0 0 2.7 0c0-.55-.45-1.35-1.35-2.55z"/>""",
    "lotion" to
        """<rect x="7" y="9" width="10" height="11.6" rx="2.4"/><path d="M10.4 9V6h2.6v3"/><path d="M10.4 6H15"/><path d="M15 6v2.3h2.3"/><path d="M9.6 13.4h4.8"/>""",
    "sachet" to
        """<path d="m5.4 6 1.6-2.4L8.6 6l1.6-2.4L11.8 6l1.6-2.4L15 6l1.6-2.4L18.2 6"/><path d="M6 6v12.6a1.4 1.4 0 0 0 1.4 1.4h9.2a1.4 1.4 0 0 0 1.4-1.4V6"/><path d="M9 13.2h6"/><path d="M9 16h4"/>""",
    "inhaler" to
        """<rect x="10.4" y="2.6" width="5" height="6.2" rx="1.1"/><path d="M10.4 8.8h5v3.3a2.4 2.4 0 0 1-2.4 2.4h-.5l-3.2 5.1a1.9 1.9 0 0 1-3.3-1.95l3.6-5.75z"/>""",
    "nebuliser" to
        """<path d="M5.6 8.8a6.4 6.4 0 0 1 12.8 0c0 3-1.9 5.4-3.9 6.9l-1 1.7a2 2 0 0 1-3.4 0l-1-1.7C7.1 14.2 5.6 11.8 5.6 8.8z"/><path d="M9 8.4h6"/><path d="M9.4 11h5.2"/><path d="M12 19v1.6"/><path d="M10.2 20.6h3.6"/>""",
    "spray" to
        """<path d="M9 9h5v11a1.2 1.2 0 0 1-1.2 1.2h-2.6A1.2 1.2 0 0 1 9 20z"/><path d="M9 9V6h3.2"/><path d="M12.2 6h3.4l1.4-1.4"/><path d="M18.6 3.8h.01"/><path d="M20.8 5.4h.01"/><path d="M19.2 7.4h.01"/>""",
    "powder" to
        """<rect x="6.4" y="5.4" width="11.2" height="3.1" rx="1"/><path d="m7.5 8.5.9 10.6a2 2 0 0 0 2 1.85h3.2a2 2 0 0 0 2-1.85l.9-10.6"/><path d="M10.4 13h.01"/><path d="M13.5 14h.01"/><path d="M12 16.6h.01"/>""",
    "saline" to
        """<path d="M12 2.2v1.6"/><rect x="8" y="3.8" width="8" height="12.6" rx="3"/><path d="M8.3 9c1.2-1 2.5-1 3.7 0s2.5 1 3.7 0"/><path d="M8.3 12.2c1.2-1 2.5-1 3.7 0s2.5 1 3.7 0"/><path d="M12 16.4v3.1"/><path d="M10.4 19.5h3.2"/>""",
    "solution" to
        """<path d="M9.4 3h5.2"/><path d="M10.5 3v5.6L5.9 16.9a1.8 1.8 0 0 0 1.6 2.7h9a1.8 1.8 0 0 0 1.6-2.7L13.5 8.6V3"/><path d="M8 14.6h8"/>""",
)

/**
 * Holds the same nineteen keys as FORM_GLYPHS, so any key from formIconKey finds an abbreviation
 * here.
 */
private val FORM_SHORT: Map<String, String> = mapOf(
    "tablet" to "TAB", "capsule" to "CAP", "injection" to "INJ",
    "infusion" to "INF", "suppository" to "SUPP", "suspension" to "SUSP",
    "syrup" to "SYR", "drops" to "DROP", "ointment" to "OINT",
    "cream" to "CRM", "gel" to "GEL", "lotion" to "LOT",
    "sachet" to "SCH", "inhaler" to "INH", "nebuliser" to "NEB",
    "spray" to "SPRY", "powder" to "PWD", "saline" to "SAL",
    "solution" to "SOL",
)

/**
 * Returns the key of the first matcher entry with any fragment found anywhere in the normalised
 * input, so entry order decides ties. For example, "Eye Drops Solution" reaches "drops" before
 * "solution", and "Inhalation Solution" resolves to "inhaler". Short fragments such as "sol" or
 * "tab" also match inside longer words.
 */
private fun formIconKey(form: String?): String? {
    // A null form becomes empty, so null, blank and whitespace-only input all return null at the
    // next check.
    val f = (form ?: "").lowercase().trim()
    if (f.isEmpty()) return null
    for ((key, matches) in FORM_MATCHERS) {
        if (matches.any { f.contains(it) }) return key
    }
    return null
}

/**
 * FormTile uses this same key test to choose between drawing a glyph and falling back to DrugTile.
 */
fun hasFormGlyph(form: String?): Boolean = formIconKey(form) != null

/**
 * For example, "Oral Suspension" matches the "susp" fragment and returns "SUSP", while an
 * unmatched form returns null.
 */
fun formShortLabel(form: String?): String? {
    val k = formIconKey(form) ?: return null
    return FORM_SHORT[k]
}

// --- Minimal SVG-path shim (path/circle/rect only) --------------------

private sealed class GlyphOp {
    /**
     * Holds an already built Path, so the path data is parsed only when parseGlyph runs, not on
     * every draw.
     */
    data class PathOp(val path: Path) : GlyphOp()
    /**
     * The values are in 24-unit grid coordinates. FormTile applies the canvas scale to them.
     */
    data class CircleOp(val cx: Float, val cy: Float, val r: Float) : GlyphOp()
    /**
     * A single rx serves as both the horizontal and vertical corner radius when the rectangle is
     * drawn.
     */
    data class RectOp(
        val x: Float, val y: Float, val w: Float, val h: Float, val rx: Float,
    ) : GlyphOp()
}

/**
 * Captures only the d attribute, and only when it comes directly after "<path ". Any other
 * attributes on a path element are ignored.
 */
private val PATH_RE = Regex("<path d=\"([^\"]*)\"")
/**
 * Matches only when cx, cy and r appear in exactly this order. Each value must be unsigned and
 * written with digits and dots only.
 */
private val CIRCLE_RE = Regex(
    "<circle cx=\"([\\d.]+)\" cy=\"([\\d.]+)\" r=\"([\\d.]+)\"",
)
/**
 * Needs all five attributes in this order. A rect element without rx would not match and would not
 * be drawn. Every rect in FORM_GLYPHS carries rx.
 */
private val RECT_RE = Regex(
    "<rect x=\"([\\d.]+)\" y=\"([\\d.]+)\" width=\"([\\d.]+)\" height=\"([\\d.]+)\" rx=\"([\\d.]+)\"",
)

/**
 * Runs three separate scans, so the returned list holds all paths first, then circles, then rects,
 * rather than following markup order. Markup that matches none of the patterns yields an empty
 * list.
 */
private fun parseGlyph(markup: String): List<GlyphOp> {
    val ops = ArrayList<GlyphOp>()
    PATH_RE.findAll(markup).forEach { m ->
        val p = PathParser().parsePathString(m.groupValues[1]).toPath()
        ops.add(GlyphOp.PathOp(p))
    }
    CIRCLE_RE.findAll(markup).forEach { m ->
        ops.add(
            GlyphOp.CircleOp(
                cx = m.groupValues[1].toFloat(),
                cy = m.groupValues[2].toFloat(),
                r = m.groupValues[3].toFloat(),
            ),
        )
    }
    RECT_RE.findAll(markup).forEach { m ->
        ops.add(
            GlyphOp.RectOp(
                x = m.groupValues[1].toFloat(),
                y = m.groupValues[2].toFloat(),
                w = m.groupValues[3].toFloat(),
                h = m.groupValues[4].toFloat(),
                rx = m.groupValues[5].toFloat(),
            ),
        )
    }
    return ops
}

/**
 * 42dp light-green tile with the form's glyph.
 * Falls back to a plain [DrugTile] when the form is unknown.
 */
@Composable
fun FormTile(
    form: String?,
    modifier: Modifier = Modifier,
    size: Dp = 42.dp,
) {
    // The run block emits DrugTile and then returns from FormTile, so nothing below runs for an
    // unknown form.
    val key = formIconKey(form) ?: run {
        DrugTile(modifier = modifier, size = size)
        return
    }
    val c = rxColors
    // Parsing runs the regexes and PathParser, so the result is remembered per key. Two different
    // form strings that resolve to the same key reuse the cached ops.
    val ops = remember(key) { parseGlyph(FORM_GLYPHS.getValue(key)) }
    // The corner radius is 27% of the tile size. For example, a 42dp tile gets a radius of about
    // 11.3dp.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.27f))
            .background(c.greenLt),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph area is 58% of the tile. A 42dp tile gives a canvas of about 24.4dp, which is
        // roughly one dp per grid unit.
        Canvas(modifier = Modifier.size(size * 0.58f)) {
            // viewBox is 24×24; scale the drawing to fill this canvas.
            val s = this.size.minDimension / 24f
            // Width, cap and join are given in grid units and get scaled along with the geometry.
            // At a scale of 2.03 px per unit, the 1.75-unit stroke becomes about 3.55px.
            val stroke = Stroke(
                width = 1.75f,
                cap = StrokeCap.Round,
                join = androidx.compose.ui.graphics.StrokeJoin.Round,
            )
            // Scaling both axes by the same factor around Offset.Zero maps grid point (0,0) to the
            // canvas top-left. This keeps the glyph's proportions on a non-square canvas, with the
            // smaller side setting the fit.
            scale(s, s, pivot = Offset.Zero) {
                // Every op is stroked in the theme's green with the shared stroke. Circles use
                // their centre and radius directly, and rects use their top-left corner, size and
                // single corner radius.
                ops.forEach { op ->
                    when (op) {
                        is GlyphOp.PathOp ->
                            drawPath(op.path, c.green, style = stroke)
                        is GlyphOp.CircleOp ->
                            drawCircle(
                                c.green, radius = op.r,
                                center = Offset(op.cx, op.cy),
                                style = stroke,
                            )
                        is GlyphOp.RectOp ->
                            drawRoundRect(
                                c.green,
                                topLeft = Offset(op.x, op.y),
                                size = androidx.compose.ui.geometry.Size(op.w, op.h),
                                cornerRadius = androidx.compose.ui.geometry.CornerRadius(op.rx, op.rx),
                                style = stroke,
                            )
                    }
                }
            }
        }
    }
}
