/*
 * Turns a plain password into the Base64 text the server expects, with the Boolean only choosing
 * the seed. ECB takes no IV, so the same password and flag always give the same output.
 * encryptThreeDES and DesUtil.encrypt both lead to encryptThreeDESECB.
 */
package io.orange.exchange.utils

import android.util.Base64
import io.orange.exchange.app.Constants
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the passwords the app sends to the server: triple DES in ECB mode with PKCS5 padding,
 * Base64 output. The Boolean tells which password it is, as the callers use it: true for the trade
 * (fund) password, keyed from Constants.SEED_TOKEN_B; false for the login password, keyed from
 * Constants.SEED_TOKEN_A. Each 8-byte seed is repeated to the 24-byte DESede key.
 */
object DESUtil {

    private const val TRANSFORMATION = "DESede/ECB/PKCS5Padding"

    @JvmStatic
    fun encryptThreeDESECB(src: String, isTradePassword: Boolean): String {
        val seed = if (isTradePassword) Constants.SEED_TOKEN_B else Constants.SEED_TOKEN_A
        // Three copies of the seed make the key, so its three 8-byte parts are identical.
        val key = SecretKeySpec((seed + seed + seed).toByteArray(Charsets.UTF_8), "DESede")
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // NO_WRAP keeps the output on one line, with no breaks inside a request value.
        return Base64.encodeToString(cipher.doFinal(src.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun encryptThreeDES(src: String, isTradePassword: Boolean): String = encryptThreeDESECB(src, isTradePassword)
}

/**
 * The password encryption under the name the lock-screen login uses; the same as
 * [DESUtil.encryptThreeDESECB]. A null password gives null.
 */
object DesUtil {

    /**
     * Null passes through as null instead of reaching the cipher.
     */
    @JvmStatic
    fun encrypt(src: String?, isTradePassword: Boolean): String? =
        src?.let { DESUtil.encryptThreeDESECB(it, isTradePassword) }
}
