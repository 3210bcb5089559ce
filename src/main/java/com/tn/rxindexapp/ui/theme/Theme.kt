package com.tn.rxindexapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Only the slots named here replace the lightColorScheme defaults; any other role keeps its
 * Material default. surfaceContainer and surfaceContainerHigh share rxCard, so those two levels
 * look the same.
 */
private val AppLightScheme = lightColorScheme(
    primary = RxGreen,
    onPrimary = Color.White,
    primaryContainer = RxGreenLt,
    onPrimaryContainer = RxGreenDk,
    secondary = RxTerra,
    onSecondary = Color.White,
    secondaryContainer = RxTerraLt,
    onSecondaryContainer = RxTerraDk,
    tertiary = RxGold,
    onTertiary = Color.White,
    tertiaryContainer = RxGoldLt,
    onTertiaryContainer = Color(0xFF9C7308),
    background = RxBg,
    onBackground = RxInk,
    surface = RxBg,
    onSurface = RxInk,
    surfaceVariant = RxPaper,
    onSurfaceVariant = RxInk2,
    error = RxRed,
    onError = Color.White,
    errorContainer = RxRedLt,
    onErrorContainer = Color(0xFF7A1E18),
    outline = RxLine2,
    outlineVariant = RxLine,
    surfaceContainer = RxCard,
    surfaceContainerHigh = RxCard,
    surfaceContainerLow = RxPaper,
)

/**
 * App theme, always light.
 * Provides the Material ColorScheme, the custom RxColors and the Typography.
 */
@Composable
fun RxindexTheme(
    darkTheme: Boolean = false, // not used: the theme is always light
    dynamicColor: Boolean = false, // not used: dynamic color is off
    content: @Composable () -> Unit
) {
    // Content gets LightRxColors whatever darkTheme says, so system dark mode never changes the
    // palette.
    CompositionLocalProvider(LocalRxColors provides LightRxColors) {
        MaterialTheme(
            colorScheme = AppLightScheme,
            typography = Typography, // built once
            content = content
        )
    }
}

/** Easy access to the full RX palette in composables. */
val rxColors: RxColors
    /**
     * Reading a CompositionLocal needs a composition, so this getter works only inside composable
     * code.
     */
    @Composable get() = LocalRxColors.current
