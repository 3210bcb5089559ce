package com.tn.rxindexapp.util

/** App version. */
const val APP_VERSION = "3.2.3"
