/*
 * Pairs the authenticator secret with its QR content, both empty strings until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Google-authenticator secret and its QR content.
 */
@Keep
class GoogleInfo {
    val secret: String = ""
    val qrCode: String = ""
}
