/*
 * Exposes name-keyed lookup maps of the app's resources as extension properties on Res, each
 * backed by a private map built lazily on first read. The drawable and string maps are filled once
 * by their collector functions; the string-array, plural and font maps have nothing added, so they
 * stay empty.
 */
package com.tn.rxindexapp.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource

private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

/**
 * Every read returns the same map instance; keys are bare names such as app_icon.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> get() = drawableResourcesMap

private val stringResourcesMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    map
}

public val Res.allStringResources: Map<String, StringResource> get() = stringResourcesMap

/**
 * Nothing is put into this map, so this one and the plural and font maps below are always empty.
 */
private val stringArrayResourcesMap: Map<String, Any> by lazy {
    val map = mutableMapOf<String, Any>()
    map
}

public val Res.allStringArrayResources: Map<String, Any>
    get() = stringArrayResourcesMap

private val pluralStringResourcesMap: Map<String, Any> by lazy {
    val map = mutableMapOf<String, Any>()
    map
}

public val Res.allPluralStringResources: Map<String, Any>
    get() = pluralStringResourcesMap

private val fontResourcesMap: Map<String, Any> by lazy {
    val map = mutableMapOf<String, Any>()
    map
}

public val Res.allFontResources: Map<String, Any>
    get() = fontResourcesMap
