package io.orange.exchange.utils

/**
 * The password encryption under the name the lock-screen login uses; the same as
 * [DESUtil.encryptThreeDESECB]. A null password gives null.
 */
object DesUtil {

    @JvmStatic
    fun encrypt(src: String?, isTradePassword: Boolean): String? =
        src?.let { DESUtil.encryptThreeDESECB(it, isTradePassword) }
}
