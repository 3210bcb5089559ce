package com.tn.rxindexapp.data.remote.network

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.cio.CIO

/** Engine of the app's HttpClient; a test may put a mock engine in its place. */
var httpClientEngine: HttpClientEngineFactory<*> = CIO
