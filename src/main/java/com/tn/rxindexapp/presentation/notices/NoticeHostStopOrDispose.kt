package com.tn.rxindexapp.presentation.notices

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import kotlinx.coroutines.Job

// Cancels the refresh job when the lifecycle stops or the effect is disposed.
class NoticeHostStopOrDispose(receiver: LifecycleStartStopEffectScope, private val job: Job) : LifecycleStopOrDisposeEffectResult {
  /**
   * A cancelled job cannot restart, so each start needs a new job.
   */
  override fun runStopOrDisposeEffect() {
    job.cancel()
  }
}
