package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

/**
 * The onboarding motion vocabulary, one duration per token, so durations and the shared easing
 * cannot drift between steps.
 *
 * Easing is `cubic-bezier(0.2, 0.8, 0.2, 1)`: fast out, soft in, never a bounce.
 */
object AuthMotion {
    val Ease: Easing = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f)

    /** Field focus, chip/segment state, small press feedback (`ease 160ms`). */
    const val Fast: Int = 160

    /** Steps, cards, entrances (`ease 260ms`). */
    const val Base: Int = 260

    /** The country-picker sheet (`ease 440ms`). */
    const val Sheet: Int = 440

    /** Page transitions (`ease 460ms`). */
    const val Page: Int = 460

    /** Staggered-children entrance delay for [index]; indices past the list get 330ms. */
    fun staggerDelay(index: Int): Int = AuthMotion.staggerDelays.getOrElse(index) { 330 }

    /**
     * Milliseconds per child index, e.g. index 3 waits 195ms; a negative index also falls back to
     * 330ms through getOrElse.
     */
    private val staggerDelays = intArrayOf(30, 85, 140, 195, 250, 295)

    // Motion shared by the auth screens. Everything here is private to this package's screens,
    // not an application-wide token.

    /** `cubic-bezier(.16,1,.3,1)` — fast out, settling. */
    val ease = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)
}

/** Length of the drawn-check timeline, in milliseconds. */
private const val TimelineEnd = 1650f

/**
 * The arriving draw — each piece fades in while rising `distance` into its final place.
 *
 * `restartKey` replays the rise whenever it changes.
 */
@Composable
fun Modifier.authRise(
    delayMillis: Int = 0,
    durationMillis: Int = 440,
    distance: Dp = 10.dp,
    restartKey: Any = Unit
): Modifier {
    // Keying on restartKey gives a fresh Animatable at 0, so a replay starts hidden. The effect
    // with the same key cancels the previous run.
    val progress = remember(restartKey) { Animatable(0f) }
    val distancePx = with(LocalDensity.current) { distance.toPx() }
    LaunchedEffect(restartKey) {
        progress.animateTo(1f, tween(durationMillis, delayMillis, AuthMotion.ease))
    }
    // The progress is read inside the layer block, so each frame updates only the layer.
    return graphicsLayer {
        alpha = progress.value
        translationY = (1f - progress.value) * distancePx
    }
}

/** Fades in while scaling up from 62% to full size, resolving in place. */
@Composable
fun Modifier.authPop(
    delayMillis: Int = 0,
    durationMillis: Int = 340,
    restartKey: Any = Unit
): Modifier {
    val progress = remember(restartKey) { Animatable(0f) }
    LaunchedEffect(restartKey) {
        progress.animateTo(1f, tween(durationMillis, delayMillis, AuthMotion.ease))
    }
    return graphicsLayer {
        val p = progress.value
        alpha = p
        // Scale runs from 0.62 at p = 0 to 1 at p = 1.
        scaleX = 0.62f + 0.38f * p
        scaleY = 0.62f + 0.38f * p
    }
}

/**
 * The mark's idle lift: it floats up by `distance` and back down, each way taking half of
 * `periodMillis`.
 */
@Composable
fun Modifier.authLift(
    distance: Dp = 5.dp,
    periodMillis: Int = 2000
): Modifier {
    val distancePx = with(LocalDensity.current) { distance.toPx() }
    val transition = rememberInfiniteTransition(label = "auth-lift")
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(periodMillis / 2, easing = AuthMotion.ease),
            repeatMode = RepeatMode.Reverse
        ),
        label = "auth-lift-t"
    )
    // Negative translation is upward, so the mark rises and returns to its resting place.
    return graphicsLayer { translationY = -distancePx * t }
}

/**
 * A sheen crossing a surface over and over.
 *
 * The surface is clipped to `radius` and the moving band is drawn over the content. When
 * `active` is false the modifier is returned unchanged.
 */
@Composable
fun Modifier.authSheen(
    active: Boolean,
    radius: Dp = 14.dp
): Modifier {
    // While inactive, no transition is created and no clip is applied.
    if (!active) return this
    val transition = rememberInfiniteTransition(label = "auth-sheen")
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1500, easing = AuthMotion.ease)),
        label = "auth-sheen-t"
    )
    return this
        .clip(RoundedCornerShape(radius))
        .drawWithContent {
            // The content is drawn first so the band lies over it. The clip above keeps the band
            // inside the rounded shape.
            drawContent()
            val bandWidth = size.width * 0.38f
            // The band starts at -1.4 band widths and ends at the surface width plus one band
            // width, so it is fully off-surface at both ends of each pass. For a 100px surface the
            // band is 38px wide and x runs from -53.2 to 138.
            val x = (-bandWidth * 1.4f) + t * (size.width + bandWidth * 2.4f)
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.White.copy(alpha = 0.26f),
                        Color.Transparent
                    ),
                    startX = x,
                    endX = x + bandWidth
                ),
                topLeft = Offset(x, 0f),
                size = Size(bandWidth, size.height)
            )
        }
}

/**
 * The drawn check of the security-preference screen: the ground pops in, a ring completes, a
 * tick draws through it, and the circle breathes outward once.
 *
 * The whole drawing plays once over [TimelineEnd] milliseconds.
 */
@Composable
fun AuthDrawCheck(
    modifier: Modifier = Modifier,
    size: Dp = 92.dp,
    tone: Color = rxColors.green,
    background: Color = rxColors.greenLt
) {
    // The phases are derived from one clock rather than driven by separate animators.
    val clock = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The clock is linear and runs from 0 to TimelineEnd over the same number of milliseconds,
        // so `t` reads as elapsed milliseconds. The duration must stay equal to TimelineEnd for
        // the phase starts to mean milliseconds.
        clock.animateTo(TimelineEnd, tween(TimelineEnd.toInt(), easing = LinearEasing))
    }
    Canvas(modifier.size(size)) {
        val t = clock.value
        val radius = this.size.minDimension / 2f
        val centre = Offset(this.size.width / 2f, this.size.height / 2f)

        // Ground — pops into place.
        val pop = phase(t, 0f, 360f)
        if (pop > 0f) {
            drawCircle(
                color = background,
                radius = radius * (0.62f + 0.38f * pop),
                center = centre,
                alpha = pop
            )
        }

        // Ring — draws itself once.
        val ring = phase(t, 170f, 730f)
        if (ring > 0f) {
            // The inset keeps the ring inside the ground. The arc's diameter is 1.7 times the
            // radius.
            val inset = radius * 0.15f
            val stroke = radius * 0.055f
            drawArc(
                color = tone,
                startAngle = -90f,
                sweepAngle = 360f * ring,
                useCenter = false,
                topLeft = Offset(centre.x - radius + inset, centre.y - radius + inset),
                size = Size(radius - inset, radius - inset) * 2f,
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
        }

        // Tick — draws through the ring.
        val tick = phase(t, 640f, 390f)
        if (tick > 0f) {
            // The grid is scaled by width while the ring uses the smaller side. At 92dp one unit
            // is 2.3dp.
            val u = this.size.width / 40f // points are laid out on a 40-unit grid
            val a = Offset(12.6f, 20.6f) * u
            val b = Offset(17.6f, 25.6f) * u
            val c = Offset(27.4f, 15.4f) * u
            val legA = (b - a).getDistance()
            val legB = (c - b).getDistance()
            val drawn = (legA + legB) * tick
            val stroke = Stroke(radius * 0.075f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            // The tick length is shared across its two legs in order. The short leg is about 7.1
            // grid units and the long leg about 14.1, so the short leg takes the first third of
            // the tick phase.
            if (drawn <= legA) {
                drawLine(tone, a, lerp(a, b, drawn / legA), stroke.width, stroke.cap)
            } else {
                drawLine(tone, a, b, stroke.width, stroke.cap)
                drawLine(tone, b, lerp(b, c, (drawn - legA) / legB), stroke.width, stroke.cap)
            }
        }

        // Halo — breathes outward once and dissolves.
        val halo = phase(t, 590f, 1060f)
        // Skipping the draw at 1 leaves no ring once the breath has finished.
        if (halo > 0f && halo < 1f) {
            drawCircle(
                color = tone,
                radius = radius * (0.62f + 0.83f * halo),
                center = centre,
                alpha = 0.5f * (1f - halo),
                style = Stroke(radius * 0.045f)
            )
        }
    }
}

/**
 * A value stepping to its next truth.
 *
 * Each change fades the new figure in while it slides down from above, and fades the old one out.
 */
@Composable
fun AuthTicker(
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 13.sp,
    fontWeight: FontWeight = FontWeight.Bold
) {
    AnimatedContent(
        targetState = value,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(tween(300, easing = AuthMotion.ease)) + slideInVertically { -it / 3 })
                .togetherWith(fadeOut(tween(160)))
        },
        label = "auth-ticker"
    ) { shown ->
        Text(
            text = shown,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight
        )
    }
}

/**
 * The handoff bar — it fills linearly over `durationMillis` and never waits on a person.
 */
@Composable
fun AuthHandoffBar(
    durationMillis: Int,
    modifier: Modifier = Modifier,
    width: Dp = 176.dp,
    height: Dp = 4.dp
) {
    val c = rxColors
    val progress = remember { Animatable(0f) }
    // Progress is remembered without a key, so a new duration continues from the current fill
    // rather than restarting from empty.
    LaunchedEffect(durationMillis) {
        progress.animateTo(1f, tween(durationMillis, easing = LinearEasing))
    }
    Box(
        modifier
            .size(width, height)
            .clip(RoundedCornerShape(50))
            .background(c.greenLt)
    ) {
        Box(
            Modifier
                .fillMaxWidth(progress.value)
                .height(height)
                .clip(RoundedCornerShape(50))
                .background(c.green)
        )
    }
}

/** Eased progress of a phase that starts at `start` and lasts `duration` on the clock `t`. */
private fun phase(t: Float, start: Float, duration: Float): Float =
    AuthMotion.ease.transform(((t - start) / duration).coerceIn(0f, 1f))

/**
 * A fraction of 0 gives `from` and 1 gives `to`.
 */
private fun lerp(from: Offset, to: Offset, fraction: Float): Offset = Offset(
    from.x + (to.x - from.x) * fraction,
    from.y + (to.y - from.y) * fraction
)
