package io.orange.exchange.utils

/**
 * String checks.
 */
object StringUtils {

    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text == null || text.isEmpty()
}
