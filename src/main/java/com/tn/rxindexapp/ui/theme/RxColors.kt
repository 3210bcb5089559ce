package com.tn.rxindexapp.ui.theme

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
)
