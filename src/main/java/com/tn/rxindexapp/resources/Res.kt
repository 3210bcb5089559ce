/*
 * Res is the root that resource accessors hang off. Its nested objects are empty and serve only as
 * receivers for per-kind extension properties. Its two functions prefix a relative path with the
 * package's composeResources folder before reading bytes or building a URI.
 */
package com.tn.rxindexapp.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.tn.rxindexapp.resources/$path")

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String = getResourceUri("composeResources/com.tn.rxindexapp.resources/$path")
}
