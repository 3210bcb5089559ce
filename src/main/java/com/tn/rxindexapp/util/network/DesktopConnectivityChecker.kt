/*
 * Checks whether the configured API host can be reached by opening a TCP socket to it. Definite
 * offline status is judged separately, from the state of local network interfaces. isOnline gets
 * its target from apiHostPort.
 */
package com.tn.rxindexapp.util.network

import com.tn.rxindexapp.data.remote.network.BaseUrlProvider
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URI

class DesktopConnectivityChecker : ConnectivityChecker {
    override fun isOnline(): Boolean {
        // A base URL that cannot be parsed, or that has no host, returns true without any connect
        // attempt.
        val (host, port) = apiHostPort() ?: return true
        return runCatching {
            Socket()
                .use { socket ->
                    socket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                }
            // Any failure, such as a timeout after 1.5 s, a refused connection or an unresolvable
            // host, yields false.
            true
        }.getOrElse { false }
    }

    /**
     * Reported as offline only when no non-loopback network interface is up; a failed connect
     * alone is not conclusive.
     */
    override fun isDefinitelyOffline(): Boolean =
        runCatching {
            // A null enumeration counts as no interfaces and gives true; a thrown exception gives
            // false.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().none { it.isUp && !it.isLoopback }
        }.getOrDefault(false)

    private fun apiHostPort(): Pair<String, Int>? =
        runCatching {
            val uri = URI(BaseUrlProvider.baseUrl)
            val host = uri.host ?: return null
            if (host.isBlank()) return null
            val port =
                when {
                    uri.port in 1..65535 -> uri.port
                    uri.scheme.equals("https", ignoreCase = true) -> 443
                    else -> 80
                }
            host to port
        }.getOrNull()

    private companion object {
        const val CONNECT_TIMEOUT_MS = 1_500
    }
}
