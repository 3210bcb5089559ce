package com.tn.rxindexapp.presentation.screens.queue

/** A queue session: its name, date and chamber. */
data class QueueSession(val session: String, val date: String, val chamber: String)
