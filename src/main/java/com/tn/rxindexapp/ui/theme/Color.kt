/*
 * Defines the app's fixed palette as top-level Compose colours. Each is written as a 0xAARRGGBB
 * literal whose leading FF makes it fully opaque. RxColors takes these values as its defaults, so
 * a change here changes LightRxColors, the palette the theme provides.
 */
package com.tn.rxindexapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Background tones step from light to darker: RxBg, then RxPaper, then RxPaper2.
 */
val RxBg: Color            = Color(0xFFFAF7F0)
val RxPaper: Color         = Color(0xFFF2ECDD)
val RxPaper2: Color        = Color(0xFFE9E1CD)
val RxCard: Color          = Color(0xFFFFFFFF)
val RxLine: Color          = Color(0xFFE4DFD0)
val RxLine2: Color         = Color(0xFFCFC7B0)
val RxInk: Color           = Color(0xFF1F2420)
val RxInkDeep: Color       = Color(0xFF15302C)
/**
 * Darker than RxInkDeep by 0x09 in red and 0x10 in green and blue.
 */
val RxInkDeepPressed: Color= Color(0xFF0C201C)
val RxInk2: Color          = Color(0xFF5A5F58)
val RxInk3: Color          = Color(0xFF8A8F86)
val RxGreen: Color         = Color(0xFF0B6E4F)
val RxGreenDk: Color       = Color(0xFF074E38)
val RxGreenMd: Color       = Color(0xFF137B57)
val RxGreenLt: Color       = Color(0xFFE7F1EC)
val RxGreen100: Color      = Color(0xFFC6E0D1)
val RxTerra: Color         = Color(0xFFC1440E)
val RxTerraDk: Color       = Color(0xFF8E2E07)
val RxTerraLt: Color       = Color(0xFFF6D9CB)
val RxGold: Color          = Color(0xFFD4A017)
val RxGoldLt: Color        = Color(0xFFF7E9BF)
val RxRed: Color           = Color(0xFFB3261E)
val RxRedLt: Color         = Color(0xFFFBEBE9)
val RxInfo: Color          = Color(0xFF3A4E8C)
val RxInfoLt: Color        = Color(0xFFE4ECFF)
val RxWhatsApp: Color      = Color(0xFF1FA855)
