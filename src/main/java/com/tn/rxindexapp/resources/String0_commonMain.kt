/*
 * Declares one lazily built string resource per key, all in one strings file under the MD prefix.
 * A function registers every one of them by key in a caller's map. A resource is created the first
 * time its accessor is read, and later reads return the same instance.
 */
package com.tn.rxindexapp.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Must match the prefix in Res.readBytes and Res.getUri. Each item points at one line of the
 * strings file (byte offset and length); the line holds the type, the key and the Base64 text.
 * The accessors are public: public inline functions (presentation/base) read them.
 */
private const val MD: String = "composeResources/com.tn.rxindexapp.resources/"

/**
 * The first argument is the id, "string:" plus the key; the second is the key alone, and the same
 * key is used in the map further down.
 */
@OptIn(InternalResourceApi::class)
public val Res.string.app_name: StringResource by lazy {
      // The qualifier set is empty and this is the only item, so every configuration gets this one
      // variant. Here the item reads the 28 bytes from offset 10 through 37.
      StringResource("string:app_name", "app_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 28),
      ))
    }

/**
 * This entry starts at 39, one byte past the previous end of 10 + 28 = 38. Every entry below also
 * starts one byte past the end of the one before it.
 */
@OptIn(InternalResourceApi::class)
public val Res.string.error_no_connection: StringResource by lazy {
      StringResource("string:error_no_connection", "error_no_connection", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 39, 103),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.error_timeout: StringResource by lazy {
      StringResource("string:error_timeout", "error_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 143, 93),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.error_unexpected: StringResource by lazy {
      StringResource("string:error_unexpected", "error_unexpected", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 237, 76),
      ))
    }

/**
 * This entry spans 314 + 133 = 447 bytes, so the next one starts at 448.
 */
@OptIn(InternalResourceApi::class)
public val Res.string.error_unexpected_response: StringResource by lazy {
      StringResource("string:error_unexpected_response", "error_unexpected_response", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 314, 133),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_assistants_body: StringResource by lazy {
      StringResource("string:welcome_assistants_body", "welcome_assistants_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 448, 139),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_assistants_title: StringResource by lazy {
      StringResource("string:welcome_assistants_title", "welcome_assistants_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 588, 48),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_close: StringResource by lazy {
      StringResource("string:welcome_close", "welcome_close", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 637, 29),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_companies_body: StringResource by lazy {
      StringResource("string:welcome_companies_body", "welcome_companies_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 667, 158),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_companies_title: StringResource by lazy {
      StringResource("string:welcome_companies_title", "welcome_companies_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 826, 59),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_print_body: StringResource by lazy {
      StringResource("string:welcome_print_body", "welcome_print_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 886, 150),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_print_title: StringResource by lazy {
      StringResource("string:welcome_print_title", "welcome_print_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1037, 47),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_profile_body: StringResource by lazy {
      StringResource("string:welcome_profile_body", "welcome_profile_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1085, 164),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_profile_highlight: StringResource by lazy {
      StringResource("string:welcome_profile_highlight", "welcome_profile_highlight", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1250, 53),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_profile_title: StringResource by lazy {
      StringResource("string:welcome_profile_title", "welcome_profile_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1304, 45),
      ))
    }

@OptIn(InternalResourceApi::class)
public val Res.string.welcome_subtitle: StringResource by lazy {
      StringResource("string:welcome_subtitle", "welcome_subtitle", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1350, 124),
      ))
    }

/**
 * Last entry: it covers bytes 1475 through 1519. Keys appear in alphabetical order, and their
 * offsets rise in the same order.
 */
@OptIn(InternalResourceApi::class)
public val Res.string.welcome_title: StringResource by lazy {
      StringResource("string:welcome_title", "welcome_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1475, 45),
      ))
    }

/**
 * Reading each accessor here builds all of the resources at once. put replaces an earlier value
 * for the same key, so a second call leaves the map the same.
 */
@OptIn(InternalResourceApi::class)
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Each map key matches the key written inside its resource.
  map.put("app_name", Res.string.app_name)
  map.put("error_no_connection", Res.string.error_no_connection)
  map.put("error_timeout", Res.string.error_timeout)
  map.put("error_unexpected", Res.string.error_unexpected)
  map.put("error_unexpected_response", Res.string.error_unexpected_response)
  map.put("welcome_assistants_body", Res.string.welcome_assistants_body)
  map.put("welcome_assistants_title", Res.string.welcome_assistants_title)
  map.put("welcome_close", Res.string.welcome_close)
  map.put("welcome_companies_body", Res.string.welcome_companies_body)
  map.put("welcome_companies_title", Res.string.welcome_companies_title)
  map.put("welcome_print_body", Res.string.welcome_print_body)
  map.put("welcome_print_title", Res.string.welcome_print_title)
  map.put("welcome_profile_body", Res.string.welcome_profile_body)
  map.put("welcome_profile_highlight", Res.string.welcome_profile_highlight)
  map.put("welcome_profile_title", Res.string.welcome_profile_title)
  map.put("welcome_subtitle", Res.string.welcome_subtitle)
  // Seventeen keys in all, one for each accessor above.
  map.put("welcome_title", Res.string.welcome_title)
}
