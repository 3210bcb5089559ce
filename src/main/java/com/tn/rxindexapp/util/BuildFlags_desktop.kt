package com.tn.rxindexapp.util

/** jpackage sets `jpackage.app-version` only in packaged (release) builds; `gradlew run` doesn't. */
fun isDebugBuild(): Boolean = System.getProperty("jpackage.app-version") == null
