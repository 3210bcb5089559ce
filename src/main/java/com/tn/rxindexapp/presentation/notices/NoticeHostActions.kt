/*
 * Runs one notice refresh while the checking flag is on, then sets a note from its outcome.
 */
package com.tn.rxindexapp.presentation.notices

import androidx.compose.runtime.MutableState

internal suspend fun checkNotice(center: NoticeCenter, checking: MutableState<Boolean>, checkNote: MutableState<String?>) {
  checking.value = true
  val reached: Boolean = center.refresh()
  checking.value = false
  // A false result from refresh picks the unreachable message.
  checkNote.value = if (reached) "Checked just now \u2014 this message is still on." else "Couldn't reach rxIndex. Check the internet and try again."
}
