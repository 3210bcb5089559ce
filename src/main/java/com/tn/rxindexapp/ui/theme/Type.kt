/*
 * Defines the app's Material 3 text scale on the platform default font, plus a separately loaded
 * DmSans family for accent labels that this scale itself does not use.
 */
package com.tn.rxindexapp.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.unit.sp

// Text styles carry no colors; composables apply them via rxColors.
private val RxFont = FontFamily.Default

/** Sans face for small accent labels; a class-path font file under this name. */
val DmSans: FontFamily = FontFamily(Font("fonts/DMSans-Regular.ttf"))

/**
 * Eleven roles are set here, and any role not passed, such as the display styles, keeps its
 * Material 3 default. Headlines and titles run from 22 down to 14 sp, body from 15 to 12.5 sp and
 * labels from 14 to 11 sp. Each line height sits 3 to 7 sp above its size, so bodyMedium is 13.5
 * sp on a 19 sp line. RxindexTheme passes this object to MaterialTheme, so composables read it
 * through MaterialTheme.typography.
 */
val Typography = Typography(
    headlineMedium = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 28.sp),
    headlineSmall = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Bold, fontSize = 20.sp, lineHeight = 26.sp),
    titleLarge = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 24.sp),
    titleMedium = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 22.sp),
    titleSmall = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 20.sp),
    bodyLarge = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Normal, fontSize = 13.5.sp, lineHeight = 19.sp),
    bodySmall = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Normal, fontSize = 12.5.sp, lineHeight = 17.sp),
    labelLarge = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 18.sp),
    labelMedium = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, lineHeight = 16.sp),
    labelSmall = TextStyle(fontFamily = RxFont, fontWeight = FontWeight.SemiBold, fontSize = 11.sp, lineHeight = 14.sp)
)
