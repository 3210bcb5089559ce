package com.tn.rxindexapp.presentation.notices

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Everything the shell needs to draw a notice. */
internal class NoticeLook(
  /** Background colour. */
  val bg: Color,

  /** Foreground colour. */
  val fg: Color,
  val icon: ImageVector,
  val kicker: String,
  val title: String,
  val sub: String?,
)
