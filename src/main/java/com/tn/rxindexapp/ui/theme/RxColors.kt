package com.tn.rxindexapp.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Every slot defaults to its top-level constant, so RxColors() yields the base palette and copy()
 * overrides single slots. A new slot needs a default, or calls that omit it stop compiling.
 */
data class RxColors(
    val bg: Color = RxBg,
    val paper: Color = RxPaper,
    val paper2: Color = RxPaper2,
    val card: Color = RxCard,
    val line: Color = RxLine,
    val line2: Color = RxLine2,
    val ink: Color = RxInk,
    val inkDeep: Color = RxInkDeep,
    val inkDeepPressed: Color = RxInkDeepPressed,
    val ink2: Color = RxInk2,
    val ink3: Color = RxInk3,
    val green: Color = RxGreen,
    val greenDk: Color = RxGreenDk,
    val greenMd: Color = RxGreenMd,
    val greenLt: Color = RxGreenLt,
    val green100: Color = RxGreen100,
    val terra: Color = RxTerra,
    val terraDk: Color = RxTerraDk,
    val terraLt: Color = RxTerraLt,
    val gold: Color = RxGold,
    val goldLt: Color = RxGoldLt,
    val red: Color = RxRed,
    val redLt: Color = RxRedLt,
    val info: Color = RxInfo,
    val infoLt: Color = RxInfoLt,
    val whatsApp: Color = RxWhatsApp,
    // Other names the screens use for colours of the palette above.
    val primary: Color = RxGreen,
    val emerald: Color = RxGreen,
    val accent: Color = RxGreen,
    val emeraldLt: Color = RxGreenLt,
    val accentLt: Color = RxGreenLt,
    val accentSoft: Color = RxGreenLt,
    val accentText: Color = RxGreenDk,
    val accentDeep: Color = RxGreenDk,
    val brandLight: Color = RxGreenMd,
    val brandMuted: Color = RxGreenLt,
    val greenLine: Color = RxGreen100,
    val textSecondary: Color = RxInk2,
    val textSub: Color = RxInk2,
    val inkSoft: Color = RxInk2,
    val ink60: Color = RxInk2,
    val textMuted: Color = RxInk3,
    val ink40: Color = RxInk3,
    val ink25: Color = RxLine2,
    val border: Color = RxLine2,
    val rule: Color = RxLine,
    val bgPop: Color = RxCard,
    val cream: Color = RxPaper,
    val amberBorder: Color = RxGold,
    val amberTint: Color = RxGoldLt,
)

/** The one palette of the app: the theme is always light. */
val LightRxColors: RxColors = RxColors()

/** Read through [rxColors]; [RxindexTheme] provides [LightRxColors]. */
val LocalRxColors = staticCompositionLocalOf { LightRxColors }

/** Another name for [LocalRxColors]. */
val LocalIndexColors = LocalRxColors

/** Same as [rxColors], for callers that read the palette through a call. */
@Composable
fun getRxColors(): RxColors = LocalRxColors.current
