package com.tn.rxindexapp.util

fun appVersionName(): String =
    // Set by the jpackage native distributable. Local `gradlew run` falls back to
    // the shared constant.
    System.getProperty("jpackage.app-version")?.takeIf { it.isNotBlank() } ?: APP_VERSION

fun isStoreInstall(): Boolean =
    runCatching {
        val exe =
            System.getProperty("jpackage.app-path")
                ?: ProcessHandle.current().info().command().orElse("")
        // A path under a WindowsApps folder marks a store install. Any lookup failure gives false.
        exe.contains("\\WindowsApps\\", ignoreCase = true)
    }.getOrDefault(false)
