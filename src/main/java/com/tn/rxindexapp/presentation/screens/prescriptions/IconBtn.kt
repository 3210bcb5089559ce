package com.tn.rxindexapp.presentation.screens.prescriptions

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.tn.rxindexapp.ui.components.RxIconButton
import com.tn.rxindexapp.ui.theme.rxColors

/** Bare icon button of the search screen: [RxIconButton] with no tile behind the glyph. */
@Composable
internal fun IconBtn(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = rxColors.ink2,
) = RxIconButton(icon, onClick, modifier, background = Color.Transparent, tint = tint)
