/*
 * Declares one lazily created DrawableResource per bundled image, each backed by a single file
 * under the shared path prefix. The collector function registers all six under their plain names,
 * which is how the drawable map in the collectors file gets filled.
 */
package com.tn.rxindexapp.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix matches the one Res.readBytes and Res.getUri prepend, so item paths and the relative
 * paths given to those functions share one root.
 */
private const val MD: String = "composeResources/com.tn.rxindexapp.resources/"

/**
 * An empty qualifier set means the one file is used for every configuration; the id keeps the
 * drawable: prefix that the map keys drop.
 */
@OptIn(InternalResourceApi::class)
internal val Res.drawable.app_icon: DrawableResource by lazy {
      DrawableResource("drawable:app_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/app_icon.png", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_prescription: DrawableResource by lazy {
      DrawableResource("drawable:ic_prescription", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_prescription.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_save: DrawableResource by lazy {
      DrawableResource("drawable:ic_save", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_save.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_search: DrawableResource by lazy {
      DrawableResource("drawable:ic_search", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_search.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.logo_green: DrawableResource by lazy {
      DrawableResource("drawable:logo_green", setOf(
        ResourceItem(setOf(), "${MD}drawable/logo_green.png", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.rxindex_mark: DrawableResource by lazy {
      DrawableResource("drawable:rxindex_mark", setOf(
        ResourceItem(setOf(), "${MD}drawable/rxindex_mark.png", -1, -1),
      ))
    }

/**
 * Each put reads a lazy property, so all six resources are created at this point. put replaces
 * equal keys, so calling this twice on one map leaves it unchanged.
 */
@OptIn(InternalResourceApi::class)
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("app_icon", Res.drawable.app_icon)
  map.put("ic_prescription", Res.drawable.ic_prescription)
  map.put("ic_save", Res.drawable.ic_save)
  map.put("ic_search", Res.drawable.ic_search)
  map.put("logo_green", Res.drawable.logo_green)
  map.put("rxindex_mark", Res.drawable.rxindex_mark)
}
