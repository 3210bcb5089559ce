package com.tn.rxindexapp.presentation.notices

import kotlinx.coroutines.delay

// Refreshes the notices, then waits 15 minutes before the next refresh.
internal suspend fun noticeHostJob(center: NoticeCenter) {
  // Ends only by cancellation, which makes the suspended delay throw.
  while (true) {
    center.refresh()
    delay(900_000L)
  }
}
