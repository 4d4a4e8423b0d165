/*
 * ping blocks the calling thread for up to pingCount times the timeout, since every attempt is a
 * blocking connect.
 */
package io.orange.exchange.utils

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * Measures how quickly a service line answers: a TCP connect to the host's port (443 for https,
 * 80 for http, or the port in the address), tried pingCount times with the task's timeout in
 * seconds. The result is also written into the task.
 */
object PingNet {

    class PingResult(val isReachable: Boolean, val pingTime: String)

    @JvmStatic
    fun ping(task: PingTask): PingResult {
        val address = task.ip ?: ""
        val uri = try {
            // An address without a scheme is read as https, so a bare host gets port 443. An
            // address written as http with port 8080 gets port 8080.
            URI(if (address.contains("://")) address else "https://$address")
        } catch (e: Exception) {
            null
        }
        /**
         * An address that won't parse, or has no host, skips every attempt and ends as
         * unreachable.
         */
        val host = uri?.host
        val port = when {
            uri == null -> 443
            uri.port > 0 -> uri.port
            uri.scheme.equals("http", true) -> 80
            else -> 443
        }
        /**
         * A timeout of zero or less becomes 3 seconds.
         */
        val timeoutMillis = (if (task.timeout > 0) task.timeout else 3) * 1000
        /**
         * -1 means no connect has succeeded yet.
         */
        var best = -1L
        if (host != null) {
            // At least one attempt is made even when pingCount is zero or negative.
            repeat(maxOf(task.pingCount, 1)) {
                val start = System.currentTimeMillis()
                try {
                    Socket().use { it.connect(InetSocketAddress(host, port), timeoutMillis) }
                    val elapsed = System.currentTimeMillis() - start
                    // The fastest attempt wins: tries of 120, 80 and 95 ms report "80ms".
                    if (best < 0 || elapsed < best) best = elapsed
                } catch (e: Exception) {
                    // Each failed attempt adds its host, port and error message to the buffer.
                    task.resultBuffer?.append("${host}:$port ${e.message}\n")
                }
            }
        }
        val reachable = best >= 0
        /**
         * An unreachable host gets "" as its time.
         */
        val time = if (reachable) "${best}ms" else ""
        task.isReachable = reachable
        task.lastPingTime = time
        if (reachable) task.resultBuffer?.append("${host}:$port time=$time\n")
        return PingResult(reachable, time)
    }
}
