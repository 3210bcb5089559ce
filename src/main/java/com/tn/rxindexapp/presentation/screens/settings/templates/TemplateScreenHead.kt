package com.tn.rxindexapp.presentation.screens.settings.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tn.rxindexapp.ui.components.RxTopBar
import com.tn.rxindexapp.ui.components.SectionLabel

/**
 * Header of the settings sub-screens, drawn by [RxTopBar]. The screens name its lines in several
 * ways: [titleEn] is the title, [eyebrow] / [bengali] / [titleBn] the small line above it, and
 * [subtitle] / [sub] / [modeLabel] the line below it.
 */
@Composable
fun TemplateScreenHead(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "",
    subtitle: String? = null,
    eyebrow: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    sub: String? = null,
    bengali: String? = null,
    modeLabel: String? = null,
    titleBn: String? = null,
    titleEn: String? = null,
) {
    RxTopBar(
        title = titleEn ?: title,
        modifier = modifier,
        subtitle = subtitle ?: sub ?: modeLabel,
        eyebrow = eyebrow ?: bengali ?: titleBn,
        onBack = onBack,
        actions = actions,
    )
}

/** Section label of the settings sub-screens: [SectionLabel] under this name. */
@Composable
fun TemplateLabel(
    text: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) = SectionLabel(text, modifier, trailing)
