/*
 * Draws the header at the top of the authentication screens. It is a gradient box with faint
 * background circles, then either a full branding block or a compact row with an optional back
 * button, and a heartbeat-style line that traces itself in. Each animated piece holds its own
 * remembered Animatable, which a LaunchedEffect(Unit) drives from 0 to 1 when it first enters
 * composition. Drawing code reads that value inside Canvas or graphicsLayer lambdas. Rows rise in
 * through authRise with staggered delays, and every tween here uses AuthMotion.Ease.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.app_name
import com.tn.rxindexapp.resources.logo_green
import com.tn.rxindexapp.ui.theme.rxColors
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The compact flag chooses between the two layouts, and onBack is used only by the compact one.
 * The box clips to its bounds because AuthHeroShapes centres its circles outside the canvas, and
 * the halo ring grows past its own box, so without clipping they would paint over neighbouring
 * content.
 */
@Composable
fun AuthHero(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onBack: (() -> Unit)? = null
) {
    val c = rxColors

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(c.greenLt, c.bg)))
            .clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize gives the shapes layer the box's final size without letting it affect
        // how the box is measured.
        AuthHeroShapes(modifier = Modifier.matchParentSize())

        if (compact) {
            CompactHeroContent(onBack)
        } else {
            FullHeroContent()
        }

        // Declared last so the divider draws above the shapes along the bottom edge.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.BottomCenter),
            color = c.line
        )
    }
}

@Composable
private fun FullHeroContent() {
    val c = rxColors
    // statusBarsPadding keeps the text below the system status bar, since the hero sits at the top
    // of the screen. The entrance delays step from 80 ms (mark) to 190 ms (title) to 270 ms
    // (subtitle) to 440 ms (pulse line).
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeroMark()
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .authRise(durationMillis = 460, delayMillis = 190),
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                stringResource(Res.string.app_name),
                color = c.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.width(9.dp))
            // The outer bottom padding lifts the pill inside the bottom-aligned row. Clipping
            // before background and inner padding makes the tint fill the padded area.
            // RoundedCornerShape(50) is a percentage, which gives fully rounded ends.
            Text(
                "for doctors",
                color = c.green,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(bottom = 3.dp)
                    .clip(RoundedCornerShape(50))
                    .background(c.greenLt)
                    .padding(horizontal = 9.dp, vertical = 3.dp)
            )
        }
        Text(
            "Bangladesh medicine index & prescription writer",
            color = c.ink2,
            fontSize = 12.5.sp,
            lineHeight = 18.sp,
            modifier = Modifier
                .padding(top = 6.dp)
                .authRise(durationMillis = 460, delayMillis = 270)
        )
        // Uses the pulse defaults: 0.16 alpha, 1500 ms duration, 440 ms delay.
        AuthPulseLine(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .height(20.dp)
        )
    }
}

@Composable
private fun CompactHeroContent(onBack: (() -> Unit)?) {
    val c = rxColors
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The spacer sits inside this branch, so the logo starts flush left when no back
            // action is supplied.
            if (onBack != null) {
                // Clip comes before background and clickable so the fill and the touch feedback
                // both stay inside the 12dp rounded square. The border reuses the same shape.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.card)
                        .border(1.dp, c.line, RoundedCornerShape(12.dp))
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(20.dp), tint = c.ink) }
                Spacer(Modifier.width(10.dp))
            }
            Row(
                modifier = Modifier.authRise(durationMillis = 400, delayMillis = 55),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LogoChip(size = 30.dp, radius = 9.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    stringResource(Res.string.app_name),
                    color = c.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // A fainter, thinner and quicker trace than the full layout's, starting at 340 ms to
        // follow the 55 ms logo rise.
        AuthPulseLine(
            Modifier
                .fillMaxWidth()
                .padding(top = 6.dp)
                .height(14.dp),
            alpha = 0.09f,
            durationMillis = 1250,
            delayMillis = 340
        )
    }
}

@Composable
private fun HeroMark(size: Dp = 46.dp) {
    val c = rxColors
    // remember keeps the same Animatable across recompositions, and the LaunchedEffect keyed on
    // Unit runs once, so the halo plays a single time instead of restarting.
    val halo = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        halo.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 1150,
                delayMillis = 360,
                easing = AuthMotion.Ease
            )
        )
    }

    Box(
        Modifier
            .size(size + 12.dp)
            .authRise(durationMillis = 460, delayMillis = 80),
        contentAlignment = Alignment.Center
    ) {
        // Expanding, fading ring behind the logo
        Box(
            modifier = Modifier
                .size(size + 12.dp)
                .graphicsLayer {
                    // At progress 0 the ring is at alpha 0.5 and scale 0.62 (about 36dp of 58dp).
                    // At 1 it is at alpha 0 and scale 1.45 (about 84dp), so it swells past the
                    // chip while fading out.
                    val progress = halo.value
                    alpha = 0.5f * (1f - progress)
                    val scale = 0.62f + 0.83f * progress
                    scaleX = scale
                    scaleY = scale
                }
                .border(1.5.dp, c.green, RoundedCornerShape(42))
        )
        // The corner radius is 30% of the size, for example 13.8dp for the default 46dp chip.
        LogoChip(size = size, radius = size * 0.30f)
    }
}

@Composable
private fun LogoChip(size: Dp, radius: Dp) {
    val c = rxColors
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(radius))
            .background(c.card)
            .border(1.dp, c.green100, RoundedCornerShape(radius)),
        contentAlignment = Alignment.Center
    ) {
        // The logo fills 66% of the chip: about 30.4dp in the 46dp mark and 19.8dp in the 30dp
        // compact chip.
        Image(
            painter = painterResource(Res.drawable.logo_green),
            contentDescription = stringResource(Res.string.app_name),
            modifier = Modifier.size(size * 0.66f)
        )
    }
}

@Composable
fun AuthHeroShapes(
    modifier: Modifier = Modifier,
    tint: Color = rxColors.green,
    glowAlpha: Float = 0.14f,
    ringAlpha: Float = 0.12f
) {
    // A single 800 ms progress value fades in both circles together.
    val enter = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        enter.animateTo(
            targetValue = 1f,
            animationSpec = tween(800, easing = AuthMotion.Ease)
        )
    }

    Canvas(modifier) {
        val progress = enter.value
        // Skips all drawing until the animation has moved off zero.
        if (progress <= 0f) return@Canvas

        // On a 360 x 200 canvas, minDimension is 200, so the glow radius is 220 and its centre is
        // (399.6, -66): outside the top-right corner, so only a soft edge shows.
        val glowRadius = size.minDimension * 1.1f
        // The gradient and the circle share the same centre and radius, so the glow fades fully to
        // transparent at its rim.
        val glowCenter = Offset(size.width + glowRadius * 0.18f, -glowRadius * 0.30f)
        drawCircle(
            brush = Brush.radialGradient(
                listOf(tint.copy(alpha = glowAlpha), Color.Transparent),
                center = glowCenter,
                radius = glowRadius
            ),
            radius = glowRadius,
            center = glowCenter,
            alpha = progress
        )

        // With the same 360 x 200 canvas, the ring radius is 156 and its centre is about (-49.9,
        // 265.5), below-left of the box, so only an arc crosses the bottom-left corner.
        val ringRadius = size.minDimension * 0.78f
        drawCircle(
            color = tint.copy(alpha = ringAlpha),
            radius = ringRadius,
            center = Offset(-ringRadius * 0.32f, size.height + ringRadius * 0.42f),
            alpha = progress,
            style = Stroke(width = 1.5.dp.toPx())
        )
    }
}

@Composable
fun AuthPulseLine(
    modifier: Modifier = Modifier,
    color: Color = rxColors.green,
    alpha: Float = 0.16f,
    durationMillis: Int = 1500,
    delayMillis: Int = 440,
    strokeWidth: Dp = 1.6.dp
) {
    val progress = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis, delayMillis, AuthMotion.Ease)
        )
    }

    Canvas(modifier) {
        val drawProgress = progress.value
        if (drawProgress <= 0f) return@Canvas

        // Pulse trace defined in a 412 x 34 space, scaled to the canvas
        val scaleX = size.width / 412f
        val scaleY = size.height / 34f
        var pulsePath = Path().apply {
            // A flat baseline runs to x=99, then there is a sharp spike (up to y=9, down to y=33,
            // back through y=14) ending at x=121. A small bump follows between x=135 and x=145,
            // then a flat line runs to the right edge.
            moveTo(0f * scaleX, 22f * scaleY)
            lineTo(92f * scaleX, 22f * scaleY)
            lineTo(99f * scaleX, 22f * scaleY)
            lineTo(104f * scaleX, 9f * scaleY)
            lineTo(110f * scaleX, 33f * scaleY)
            lineTo(116f * scaleX, 14f * scaleY)
            lineTo(121f * scaleX, 22f * scaleY)
            lineTo(135f * scaleX, 22f * scaleY)
            lineTo(140f * scaleX, 17f * scaleY)
            lineTo(145f * scaleX, 22f * scaleY)
            lineTo(412f * scaleX, 22f * scaleY)
        }

        val measure = PathMeasure().apply {
            setPath(pulsePath, false)
        }
        val drawnPath = Path()
        // The cut is a fraction of the path's arc length, not of its width. The spike adds extra
        // length, so progress 0.5 reaches less than halfway across. Passing true for
        // startWithMoveTo makes the extracted segment begin with its own moveTo.
        measure.getSegment(0f, measure.length * drawProgress, drawnPath, true)

        drawPath(
            path = drawnPath,
            color = color.copy(alpha = alpha),
            style = Stroke(
                width = strokeWidth.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}
