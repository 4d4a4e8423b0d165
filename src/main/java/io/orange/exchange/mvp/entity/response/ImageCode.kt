/*
 * Pairs a captcha id with its picture url, and both start as empty strings.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An image captcha: its id and picture url.
 */
@Keep
class ImageCode {
    val imageId: String = ""
    val url: String = ""
}
