package io.orange.exchange.utils

/**
 * Byte helpers for the WebSocket frames.
 */
object ByteUtils {

    /** The UTF-8 text of [bytes]. */
    @JvmStatic
    fun bytesToString(bytes: ByteArray?): String = if (bytes == null) "" else String(bytes, Charsets.UTF_8)
}
