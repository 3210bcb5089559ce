/*
 * Provides the app's themed Compose building blocks: a button, chip, tag, drug tile, section
 * label, icon button, divider and toggle. Each one reads the palette from rxColors and turns its
 * variant parameters (kind, size, tone or boolean flags) into colours and dimensions with a when
 * expression or inline conditionals. RxButton watches its own interaction source and feeds the
 * pressed flag back into its colour choice, so some kinds darken while held. Button sizes come
 * from the private ButtonMetrics record. Selection and on/off state always come from the caller;
 * the components only report taps.
 */
package com.tn.rxindexapp.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

// Rx design-system components.

/** RxButton — themed button with kind and size variants. */
@Composable
fun RxButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: RxButtonKind = RxButtonKind.Primary,
    size: RxButtonSize = RxButtonSize.Md,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val c = rxColors
    // remember keeps one interaction source across recompositions, and passing it to clickable
    // below makes the pressed flag follow real touches on this button.
    val interaction = remember { MutableInteractionSource() }
    // While a press is held this becomes true and forces recomposition; only Primary, Accent,
    // Danger and Dark read it, so other kinds keep the same fill.
    val pressed by interaction.collectIsPressedAsState()

    // A local holder for fill, content colour and optional border; a null border means no border
    // modifier is added below.
    data class Style(val bg: Color, val fg: Color, val border: Color?)
    val style = when (kind) {
        RxButtonKind.Primary -> Style(if (pressed) c.greenDk else c.green, Color.White, null)
        RxButtonKind.Accent -> Style(if (pressed) c.terraDk else c.terra, Color.White, null)
        RxButtonKind.Secondary -> Style(c.card, c.ink, c.line2)
        RxButtonKind.Quiet -> Style(c.greenLt, c.green, null)
        RxButtonKind.Ghost -> Style(Color.Transparent, c.green, null)
        RxButtonKind.Danger -> Style(if (pressed) Color(0xFF8B1E17) else c.red, Color.White, null)
        RxButtonKind.Dark -> Style(if (pressed) c.inkDeepPressed else c.inkDeep, Color.White, null)
        RxButtonKind.WhatsApp -> Style(c.whatsApp, Color.White, null)
    }

    // Destructuring follows the constructor order of ButtonMetrics, so reordering its fields would
    // silently swap same-typed Dp values; for example, Md yields 18dp horizontal and 13dp vertical
    // padding, 15.5sp text, 13dp corners and 19dp icons.
    val (padH, padV, fs, radius, iconSize) = when (size) {
        RxButtonSize.Sm -> ButtonMetrics(14.dp, 9.dp, 14.sp, 10.dp, 17.dp)
        RxButtonSize.Md -> ButtonMetrics(18.dp, 13.dp, 15.5.sp, 13.dp, 19.dp)
        RxButtonSize.Lg -> ButtonMetrics(22.dp, 16.dp, 17.sp, 14.dp, 20.dp)
    }

    // Clip comes before background so the fill follows the rounded corners, and clickable comes
    // before padding so the padded area also takes taps. A disabled button keeps its kind's fill
    // at 40% alpha. A ripple is drawn only for Ghost; the other kinds show a press only through a
    // colour change, if at all.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(if (enabled) style.bg else style.bg.copy(alpha = 0.4f))
            .then(if (style.border != null) Modifier.border(1.5.dp, style.border, RoundedCornerShape(radius)) else Modifier)
            .clickable(
                interactionSource = interaction,
                indication = if (kind == RxButtonKind.Ghost) ripple(color = style.fg) else null,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = padH, vertical = padV),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabled content dims to 60% alpha. The icons get no content description, so the text
        // alone labels the button.
        val fg = if (enabled) style.fg else style.fg.copy(alpha = 0.6f)
        if (leadingIcon != null) Icon(leadingIcon, null, Modifier.size(iconSize), fg)
        Text(text, color = fg, fontSize = fs, fontWeight = FontWeight.Bold)
        if (trailingIcon != null) Icon(trailingIcon, null, Modifier.size(iconSize), fg)
    }
}

/** RxChip — selectable pill chip. */
@Composable
fun RxChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    accent: Boolean = false,
) {
    val c = rxColors
    // The tone both fills and borders a selected chip, while an unselected chip uses the card fill
    // with a line2 border; the border stays 1.5dp in both states, so selecting a chip does not
    // change its size.
    val tone = if (accent) c.terra else c.green
    // compact shrinks the corners, padding and text together: 10dp corners, 12 by 7dp padding and
    // 13sp text, against 12dp, 16 by 10dp and 15sp.
    val radius = if (compact) 10.dp else 12.dp
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(if (selected) tone else c.card)
            .border(1.5.dp, if (selected) tone else c.line2, RoundedCornerShape(radius))
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 12.dp else 16.dp, vertical = if (compact) 7.dp else 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) Color.White else c.ink,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Small status pill, fully rounded. */
@Composable
fun RxTag(
    text: String,
    modifier: Modifier = Modifier,
    tone: RxTagTone = RxTagTone.Neutral,
    small: Boolean = false,
    leadingIcon: ImageVector? = null,
    dot: Boolean = false,
    solid: Boolean = false,
) {
    val c = rxColors
    data class TagStyle(val bg: Color, val fg: Color, val border: Color?)
    // Only Outline has a border and a transparent fill; Brand reverses the green scheme, drawing
    // bg-coloured text on a green fill.
    val style = when (tone) {
        RxTagTone.Neutral -> TagStyle(c.paper, c.ink2, null)
        RxTagTone.Green -> TagStyle(c.greenLt, c.green, null)
        RxTagTone.Gold -> TagStyle(c.goldLt, Color(0xFF9C7308), null)
        RxTagTone.Terra -> TagStyle(c.terraLt, c.terra, null)
        RxTagTone.Red -> TagStyle(c.redLt, c.red, null)
        RxTagTone.Info -> TagStyle(c.infoLt, c.info, null)
        RxTagTone.Brand -> TagStyle(c.green, c.bg, null)
        RxTagTone.Outline -> TagStyle(Color.Transparent, c.ink2, c.line2)
    }.let { if (solid) TagStyle(it.fg, Color.White, null) else it } // solid: the tone colour as fill, white text
    // A 999dp corner radius exceeds half the pill's height, so the ends are fully round. With
    // solid, Outline becomes an ink2 fill with white text and loses its line2 border.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(style.bg)
            .then(if (style.border != null) Modifier.border(1.dp, style.border, RoundedCornerShape(999.dp)) else Modifier)
            .padding(horizontal = if (small) 7.dp else 9.dp, vertical = if (small) 2.dp else 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A small round status dot in the text colour, before the icon and text.
        if (dot) Box(Modifier.size(if (small) 5.dp else 6.dp).clip(RoundedCornerShape(999.dp)).background(style.fg))
        // small shrinks the icon from 13dp to 11dp and the text from 12.5sp to 11sp, so both stay
        // in scale with the dot.
        if (leadingIcon != null) Icon(leadingIcon, null, Modifier.size(if (small) 11.dp else 13.dp), style.fg)
        Text(text, color = style.fg, fontSize = if (small) 11.sp else 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Drug tile: medication icon on a tinted rounded square. */
@Composable
fun DrugTile(modifier: Modifier = Modifier, size: Dp = 44.dp, terra: Boolean = false) {
    val c = rxColors
    // The corners and icon scale with size: at the default 44dp the corner radius is 44 × 0.27 =
    // 11.88dp and the icon is 22dp.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.27f))
            .background(if (terra) c.terraLt else c.greenLt),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Filled.Medication,
            null,
            Modifier.size(size * 0.5f),
            if (terra) c.terra else c.green,
        )
    }
}

/** Section label with an optional trailing slot. */
@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    val c = rxColors
    // SpaceBetween pushes the trailing slot to the right edge, and fillMaxWidth is applied after
    // the caller's modifier.
    Row(
        modifier = modifier.fillMaxWidth().padding(bottom = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, color = c.ink2, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        // This does nothing when no trailing slot is given, leaving the label alone at the start.
        trailing?.invoke()
    }
}

/** Borderless icon button on a rounded tinted background. */
@Composable
fun RxIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    iconSize: Dp = 22.dp,
    background: Color = rxColors.paper,
    tint: Color = rxColors.ink2,
    contentDescription: String? = null,
) {
    // minimumInteractiveComponentSize runs before size, so the touch area can be larger than the
    // drawn box; the drawn box stays at size, 40dp by default.
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .size(size)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription leaves the icon without an accessibility label, so callers
        // with no visible text should pass one.
        Icon(icon, contentDescription, Modifier.size(iconSize), tint)
    }
}

/** Hairline divider. */
@Composable
fun RxDivider(modifier: Modifier = Modifier, color: Color = rxColors.line) {
    // A full-width box 1dp tall filled with color.
    Box(modifier.fillMaxWidth().height(1.dp).background(color))
}

/** Custom toggle switch. */
@Composable
fun RxToggle(on: Boolean, onChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    val c = rxColors
    // The track is 46dp wide with 3dp padding on each side, leaving 40dp; subtracting the 21dp
    // knob leaves 19dp of travel, so "on" sits the knob flush right.
    val knob by animateDpAsState(if (on) 19.dp else 0.dp, label = "toggleKnob")
    // A tap only calls onChange with the inverse value; the toggle shows the new state once the
    // caller passes it back as on. No ripple is drawn.
    Box(
        modifier
            .size(46.dp, 27.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(if (on) c.green else c.line2)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onChange(!on) }
            .padding(3.dp),
    ) {
        Box(
            Modifier
                .offset(x = knob)
                .size(21.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color.White),
        )
    }
}

/**
 * The field order here is the destructuring order used in RxButton.
 */
private data class ButtonMetrics(val padH: Dp, val padV: Dp, val fontSize: TextUnit, val radius: Dp, val iconSize: Dp)
