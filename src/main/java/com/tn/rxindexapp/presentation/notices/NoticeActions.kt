package com.tn.rxindexapp.presentation.notices

// Callbacks offered by a notice; exit is optional.
internal class NoticeActions(
  val close: () -> Unit,
  val openLink: () -> Unit,
  val checkAgain: () -> Unit,
  val exit: (() -> Unit)?,
)
