/*
 * Supplies one WebViewState per call site, kept across recompositions through remember.
 */
@file:JvmName("WebViewStateKt")

package com.tn.rxindexapp.presentation.screens.webview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberWebViewState(): WebViewState = remember { WebViewState() }
